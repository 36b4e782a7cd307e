package com.zendavik.twoplayerbattlefield.screens;

import com.zendavik.twoplayerbattlefield.models.Creep;
import java.util.ArrayList;

/**
 * Each instance builds its own table in the instance field below, so two PlayScreen objects never
 * share entries.
 */
public class PlayScreen extends GameActivity {

    /**
     * The element type is Object, so readers must cast entries back to Creep. Everything addWaves
     * stores here is a Creep. The list starts empty and nothing in this class clears it.
     */
    ArrayList<Object> level = new ArrayList<>();

    /**
     * Fills the level list with the creep waves of the game.
     */
    private void addWaves()
    {
        // addWaves only appends and never clears, so a second call leaves every entry in the list
        // twice. After one call on an empty list the size is 301, indices 0 to 300. Rows run in
        // ascending order of the last argument, 0 through 12. Within one last-argument value the
        // fourth argument never decreases, so new rows keep both orders only if inserted at the
        // matching place. Every row builds a new two-element Float array, so no two entries share
        // one array instance. This first group has 15 entries with last argument 0, at fourth
        // values 5, 16 and 22, filling indices 0 to 14.
        level.add(new Creep(2, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(3, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(5, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(6, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(2, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(3, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(5, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(6, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(1, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(2, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(3, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(4, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(5, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(6, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(7, 1, new Float[]{2f, 10f}, 22f, 0));

        // Last argument 1 starts at index 15, after the 15 rows above. It has 13 entries, indices
        // 15 to 27.
        level.add(new Creep(2, 0, new Float[]{5f, 40f}, 2f, 1));
        level.add(new Creep(6, 0, new Float[]{5f, 40f}, 2f, 1));
        level.add(new Creep(2, 2, new Float[]{5f, 30f}, 10f, 1));
        level.add(new Creep(3, 2, new Float[]{5f, 30f}, 10f, 1));
        level.add(new Creep(2, 2, new Float[]{5f, 30f}, 20f, 1));
        level.add(new Creep(3, 2, new Float[]{5f, 30f}, 20f, 1));
        level.add(new Creep(1, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(2, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(3, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(4, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(5, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(6, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(7, 1, new Float[]{12f, 20f}, 30f, 1));

        // Last argument 2 starts at index 28 with 19 entries, indices 28 to 46. The fourth value
        // runs 2, then 15, 17 and 19.
        level.add(new Creep(0, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(1, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(2, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(3, 1, new Float[]{5f, 20f}, 2f, 2));
        // This is the only row in this group whose second array element is 80 rather than 20 or
        // 30, and its second argument is 0.
        level.add(new Creep(4, 0, new Float[]{5f, 80f}, 2f, 2));
        level.add(new Creep(5, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(6, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(7, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(8, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(1, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(2, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(6, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(7, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(3, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(4, 7, new Float[]{4f, 30f}, 15f, 2));
        // This row has the same first and second arguments as the row above but a later fourth
        // value. Both are kept as separate entries.
        level.add(new Creep(4, 7, new Float[]{4f, 30f}, 17f, 2));
        level.add(new Creep(5, 7, new Float[]{4f, 30f}, 17f, 2));
        level.add(new Creep(3, 7, new Float[]{4f, 30f}, 19f, 2));
        level.add(new Creep(4, 7, new Float[]{4f, 30f}, 19f, 2));

        // Last argument 3 starts at index 47 with 12 entries, indices 47 to 58. The fourth value
        // steps 2, 3, 15, 25, 30.
        level.add(new Creep(3, 0, new Float[]{15f, 50f}, 2f, 3));
        level.add(new Creep(5, 0, new Float[]{15f, 50f}, 2f, 3));
        level.add(new Creep(4, 0, new Float[]{15f, 50f}, 3f, 3));
        level.add(new Creep(1, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(2, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(6, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(7, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(3, 5, new Float[]{5f, 100f}, 25f, 3));
        level.add(new Creep(4, 5, new Float[]{5f, 100f}, 25f, 3));
        level.add(new Creep(5, 5, new Float[]{5f, 100f}, 25f, 3));
        level.add(new Creep(5, 0, new Float[]{12f, 150f}, 30f, 3));
        level.add(new Creep(6, 0, new Float[]{12f, 150f}, 30f, 3));

        level.add(new Creep(2, 1, new Float[]{2f, 100f}, 2f, 4));
        level.add(new Creep(3, 1, new Float[]{2f, 100f}, 2f, 4));
        level.add(new Creep(4, 1, new Float[]{2f, 100f}, 2f, 4));
        level.add(new Creep(2, 1, new Float[]{2f, 100f}, 3f, 4));
        level.add(new Creep(3, 0, new Float[]{12f, 100f}, 3f, 4));
        level.add(new Creep(4, 1, new Float[]{2f, 100f}, 3f, 4));
        level.add(new Creep(2, 1, new Float[]{2f, 100f}, 4f, 4));
        level.add(new Creep(3, 1, new Float[]{2f, 100f}, 4f, 4));
        level.add(new Creep(4, 1, new Float[]{2f, 100f}, 4f, 4));
        level.add(new Creep(5, 1, new Float[]{2f, 100f}, 7f, 4));
        level.add(new Creep(6, 1, new Float[]{2f, 100f}, 7f, 4));
        level.add(new Creep(7, 1, new Float[]{2f, 100f}, 7f, 4));
        level.add(new Creep(5, 1, new Float[]{2f, 100f}, 8f, 4));
        level.add(new Creep(6, 0, new Float[]{12f, 100f}, 8f, 4));
        level.add(new Creep(7, 1, new Float[]{2f, 100f}, 8f, 4));
        level.add(new Creep(5, 1, new Float[]{2f, 100f}, 9f, 4));
        level.add(new Creep(6, 1, new Float[]{2f, 100f}, 9f, 4));
        level.add(new Creep(7, 1, new Float[]{2f, 100f}, 9f, 4));
        level.add(new Creep(1, 0, new Float[]{15f, 500f}, 15f, 4));
        level.add(new Creep(7, 0, new Float[]{15f, 500f}, 15f, 4));

        level.add(new Creep(0, 6, new Float[]{7f, 100f}, 2f, 5));
        level.add(new Creep(1, 6, new Float[]{7f, 100f}, 2f, 5));
        level.add(new Creep(2, 6, new Float[]{7f, 100f}, 5f, 5));
        level.add(new Creep(3, 6, new Float[]{7f, 100f}, 5f, 5));
        level.add(new Creep(5, 6, new Float[]{7f, 100f}, 8f, 5));
        level.add(new Creep(6, 6, new Float[]{7f, 100f}, 8f, 5));
        level.add(new Creep(7, 6, new Float[]{7f, 100f}, 11f, 5));
        level.add(new Creep(8, 6, new Float[]{7f, 100f}, 11f, 5));
        level.add(new Creep(3, 6, new Float[]{7f, 100f}, 14f, 5));
        level.add(new Creep(4, 6, new Float[]{7f, 100f}, 14f, 5));
        level.add(new Creep(5, 6, new Float[]{7f, 100f}, 14f, 5));
        level.add(new Creep(0, 1, new Float[]{2f, 80f}, 20f, 5));
        level.add(new Creep(1, 1, new Float[]{2f, 80f}, 20f, 5));
        level.add(new Creep(0, 6, new Float[]{7f, 100f}, 21f, 5));
        level.add(new Creep(1, 6, new Float[]{7f, 100f}, 21f, 5));
        level.add(new Creep(2, 1, new Float[]{2f, 80f}, 24f, 5));
        level.add(new Creep(3, 1, new Float[]{2f, 80f}, 24f, 5));
        level.add(new Creep(2, 6, new Float[]{7f, 100f}, 25f, 5));
        level.add(new Creep(3, 6, new Float[]{7f, 100f}, 25f, 5));
        level.add(new Creep(5, 1, new Float[]{2f, 80f}, 28f, 5));
        level.add(new Creep(6, 1, new Float[]{2f, 80f}, 28f, 5));
        level.add(new Creep(5, 6, new Float[]{7f, 100f}, 29f, 5));
        level.add(new Creep(6, 6, new Float[]{7f, 100f}, 29f, 5));
        level.add(new Creep(7, 1, new Float[]{2f, 80f}, 32f, 5));
        level.add(new Creep(8, 1, new Float[]{2f, 80f}, 32f, 5));
        level.add(new Creep(7, 6, new Float[]{7f, 100f}, 33f, 5));
        level.add(new Creep(8, 6, new Float[]{7f, 100f}, 33f, 5));

        level.add(new Creep(3, 0, new Float[]{12f, 400f}, 10f, 6));
        level.add(new Creep(5, 0, new Float[]{12f, 400f}, 10f, 6));
        level.add(new Creep(0, 4, new Float[]{8f, 200f}, 30f, 6));
        level.add(new Creep(8, 4, new Float[]{8f, 200f}, 30f, 6));
        level.add(new Creep(1, 4, new Float[]{8f, 200f}, 31f, 6));
        level.add(new Creep(7, 4, new Float[]{8f, 200f}, 31f, 6));
        level.add(new Creep(2, 4, new Float[]{8f, 200f}, 32f, 6));
        level.add(new Creep(6, 4, new Float[]{8f, 200f}, 32f, 6));
        level.add(new Creep(3, 4, new Float[]{8f, 200f}, 33f, 6));
        level.add(new Creep(5, 4, new Float[]{8f, 200f}, 33f, 6));
        level.add(new Creep(4, 4, new Float[]{8f, 200f}, 34f, 6));

        // Last argument 7 starts at index 117 with 18 entries, indices 117 to 134.
        level.add(new Creep(1, 1, new Float[]{8f, 50f}, 5f, 7));
        level.add(new Creep(7, 1, new Float[]{8f, 50f}, 5f, 7));
        level.add(new Creep(2, 1, new Float[]{8f, 50f}, 6f, 7));
        level.add(new Creep(6, 1, new Float[]{8f, 50f}, 6f, 7));
        level.add(new Creep(3, 1, new Float[]{8f, 50f}, 7f, 7));
        level.add(new Creep(5, 1, new Float[]{8f, 50f}, 7f, 7));
        // These three rows differ only in the fourth value, 9, 10 and 11, so they are three
        // distinct entries with equal first and second arguments.
        level.add(new Creep(4, 0, new Float[]{10f, 200f}, 9f, 7));
        level.add(new Creep(4, 0, new Float[]{10f, 200f}, 10f, 7));
        level.add(new Creep(4, 0, new Float[]{10f, 200f}, 11f, 7));
        level.add(new Creep(1, 0, new Float[]{10f, 750f}, 15f, 7));
        level.add(new Creep(7, 0, new Float[]{10f, 750f}, 15f, 7));
        level.add(new Creep(1, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(2, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(3, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(4, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(5, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(6, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(7, 2, new Float[]{10f, 150f}, 20f, 7));

        // Last argument 8 starts at index 135 with 19 entries, indices 135 to 153. Every row here
        // uses second argument 3 and the same array values, 12 and 200.
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 5f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 5f, 8));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 6f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 6f, 8));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 7f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 7f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 12f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 12f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 13f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 13f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 14f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 14f, 8));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 30f, 8));

        // Last argument 9 starts at index 154. It has 52 entries, indices 154 to 205, counting the
        // five rows after the blank line below. The fourth value steps 5, 17, 29, 40, 55, 70, 85,
        // 100.
        level.add(new Creep(1, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 100f}, 5f, 9));
        // The first array element is 12 in the rows around this block but 15 here. The second
        // element is 100 in the block above and 200 in the blocks after.
        level.add(new Creep(2, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(3, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(4, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(5, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(6, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 85f, 9));

        // These rows still carry last argument 9, so they belong to the group above despite the
        // blank line. Their fourth value of 100 keeps them after the 85 rows.
        level.add(new Creep(2, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(3, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(4, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(5, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(6, 0, new Float[]{20f, 350f}, 100f, 9));

        level.add(new Creep(1, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(2, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(6, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(7, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(1, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(2, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(6, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(7, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(1, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(2, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(6, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(7, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(1, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(2, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(6, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(7, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(1, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(2, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(6, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(7, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(1, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(2, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(6, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(7, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(1, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(2, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(3, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(4, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(5, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(6, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(7, 5, new Float[]{10f, 150f}, 15f, 10));
        // In this block and the next, the first array element rises from 10 to 11.
        level.add(new Creep(1, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(2, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(3, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(4, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(5, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(6, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(7, 6, new Float[]{11f, 150f}, 20f, 10));
        // These rows repeat the first, second and fourth arguments of the seven rows above and
        // differ only in the second array element, 250 against 150. All fourteen are added, and
        // nothing in this method merges rows that share values.
        level.add(new Creep(1, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(2, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(3, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(4, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(5, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(6, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(7, 6, new Float[]{11f, 250f}, 20f, 10));

        // Last argument 11 starts at index 251 with 34 entries, indices 251 to 284.
        level.add(new Creep(1, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(2, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(3, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(4, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 150f}, 7f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 150f}, 7f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 150f}, 7f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 150f}, 8f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 150f}, 8f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 150f}, 8f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 150f}, 9f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 150f}, 9f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 150f}, 9f, 11));
        // These two rows have second array element 1250, the largest in this group, with the first
        // element raised to 17.
        level.add(new Creep(1, 0, new Float[]{17f, 1250f}, 10f, 11));
        level.add(new Creep(7, 0, new Float[]{17f, 1250f}, 10f, 11));
        // From here the second array element is 450 for the rest of the group, and the fourth
        // value keeps rising: 15, 17, 18, 19.
        level.add(new Creep(1, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(2, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(3, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(4, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(5, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(6, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(7, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 450f}, 17f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 450f}, 17f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 450f}, 17f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 450f}, 18f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 450f}, 18f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 450f}, 18f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 450f}, 19f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 450f}, 19f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 450f}, 19f, 11));

        // Last argument 12 starts at index 285 and holds the final 16 entries, indices 285 to 300.
        // The fourth value steps 5, 10, 15.
        level.add(new Creep(1, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(2, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(3, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(4, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(5, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(6, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(7, 1, new Float[]{15f, 300f}, 5f, 12));
        // At 5000, the second array element of these two rows is the largest anywhere in the list.
        level.add(new Creep(1, 0, new Float[]{17f, 5000f}, 10f, 12));
        level.add(new Creep(7, 0, new Float[]{17f, 5000f}, 10f, 12));
        level.add(new Creep(1, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(2, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(3, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(4, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(5, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(6, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(7, 5, new Float[]{15f, 500f}, 15f, 12));
    }
}
