/*
 * Keeps one side's economy and shop layout: money, lives, aura levels, workers and the on-screen
 * icon and button positions. The constructor builds every icon list first and then mirrors them
 * for player 1, so anything added later is not mirrored. Purchases go through buyAura and
 * addWorker, which subtract money without checking it; callers are expected to test affordability
 * first, as workerIsBuyable does for workers. Each Worker instance walks a short path and pays
 * into the enclosing Player's money and totalCoins when it reaches its far end.
 */
package com.zendavik.twoplayerbattlefield;

import com.zendavik.twoplayerbattlefield.models.ShopItem;
import com.zendavik.twoplayerbattlefield.models.UndeadGuard;

import java.util.ArrayList;

public class Player {

    /**
     * Cost of the next aura level per category; a category with k costs can be bought k times, and
     * buyAura reads levelCost[cat][level] for the current level.
     */
    public static final int[][] levelCost = { { 2, 4, 10 }, { 8, 12 }, { 2, 4, 8, 10 }, { 2, 4, 10 }, { 5, 10 }, { 5 }, { 5, 15 } };

    /**
     * Each row has one more entry than the matching levelCost row, with index 0 as the unbought
     * bonus of 0, so it can be indexed directly by the current level.
     */
    public static final int[][] levelBonus = { { 0, 1, 2, 4 }, { 0, 1, 2 }, { 0, 1, 3, 6, 8 }, { 0, 1, 2, 3 }, { 0, 3, 6 }, { 0, 1 }, { 0, 1, 2 } };

    public Object focusedObject;

    public long lastBuy;

    public int money = 10;

    /**
     * Field initialisers run in declaration order, so this starts at the initial money of 10, not
     * 0.
     */
    private int totalCoins = money;

    public int lives = 20;

    public int[] level = { 0, 0, 0, 0, 0, 0, 0, 0 };

    public int window = 0;

    public int itemTextDirection = 1;

    public Vector closeButton = new Vector(0.651f, -0.214f, 0);

    public Vector arrowRightButton = new Vector(0.8f, -0.55f, 0);

    public Vector arrowLeftButton = new Vector(-0.8f, -0.55f, 0);

    public Vector closeButtonInfo = new Vector(0.27f, -0.42f, 0);

    public Vector fightButton = new Vector(0.00f, -0.57f, 0);

    public Vector collapseButton = new Vector(0.2f, -0.65f, 0);

    public int id;

    public Worker worker;

    public float lastHealing = 1;

    public float lastAddguard = 5;

    public ArrayList<Worker> workers = new ArrayList<Worker>();

    public ArrayList<ShopItem> shopicons = new ArrayList<ShopItem>();

    public ArrayList<ShopItem> shopicons2 = new ArrayList<ShopItem>();

    public ArrayList<ShopItem> upgradeicons = new ArrayList<ShopItem>();

    public ArrayList<UndeadGuard> lastguard = new ArrayList<UndeadGuard>();

    public int[] selectedField = { 0, 0 };

    public boolean undeadsMove = false;

    public boolean saveForWorker = false;

    public int saveForCreepType = -1;

    public int saveForCreepPos = 0;

    public int shopPage = 0;

    /**
     * Number of shopicons2 entries per page; getShopPageExtraIndex and getShopPageExtraMaximum use
     * it to bound the slice shown.
     */
    int shopPageSize = 8;

    public Player(int _id, boolean[] lockedlist, boolean[] lockedlist2) {
        id = _id;
        // Icons must exist before invertIcons, which mirrors whatever the lists hold at that
        // moment.
        addShopIcons(lockedlist, lockedlist2);

        if (id == 1) {
            invertIcons();
            itemTextDirection = 5;
        }

        // Every player starts with one worker, so the first bought worker costs 10 rather than 5.
        newWorker();
        addLastguard();
    }

    /**
     * lockedlistAura must hold at least 18 entries and lockedlistCreeps at least 9, or an index is
     * out of bounds.
     */
    public void addShopIcons(boolean[] lockedlistCreeps, boolean[] lockedlistAura) {
        shopicons.add(new ShopItem(new Vector(-0.55f, -0.47f, 0), 0, 0, lockedlistAura[0], 18));
        shopicons.add(new ShopItem(new Vector(-0.3f, -0.47f, 0), 0, 1, lockedlistAura[1]));
        shopicons.add(new ShopItem(new Vector(-0.05f, -0.47f, 0), 0, 2, lockedlistAura[2]));
        shopicons.add(new ShopItem(new Vector(0.3f, -0.47f, 0), 1, 0, lockedlistAura[3], 18));
        shopicons.add(new ShopItem(new Vector(0.55f, -0.47f, 0), 1, 1, lockedlistAura[4]));

        shopicons.add(new ShopItem(new Vector(-0.55f, -0.3f, 0), 2, 0, lockedlistAura[5], 19));
        shopicons.add(new ShopItem(new Vector(-0.3f, -0.3f, 0), 2, 1, lockedlistAura[6]));
        shopicons.add(new ShopItem(new Vector(-0.05f, -0.3f, 0), 2, 2, lockedlistAura[7]));
        shopicons.add(new ShopItem(new Vector(0.2f, -0.3f, 0), 2, 3, lockedlistAura[8]));

        shopicons.add(new ShopItem(new Vector(-0.55f, -0.64f, 0), 3, 0, lockedlistAura[9], 20));
        shopicons.add(new ShopItem(new Vector(-0.3f, -0.64f, 0), 3, 1, lockedlistAura[10]));
        shopicons.add(new ShopItem(new Vector(-0.05f, -0.64f, 0), 3, 2, lockedlistAura[11]));

        shopicons.add(new ShopItem(new Vector(-0.55f, -0.81f, 0), 4, 0, lockedlistAura[12], 21));
        shopicons.add(new ShopItem(new Vector(-0.3f, -0.81f, 0), 4, 1, lockedlistAura[13]));

        shopicons.add(new ShopItem(new Vector(-0.05f, -0.81f, 0), 5, 0, lockedlistAura[14], 22));

        shopicons.add(new ShopItem(new Vector(0.3f, -0.64f, 0), 6, 0, lockedlistAura[15], 23));
        shopicons.add(new ShopItem(new Vector(0.55f, -0.64f, 0), 6, 1, lockedlistAura[16]));
        shopicons.add(new ShopItem(new Vector(0.5f, -0.81f, 0), 6, 0, lockedlistAura[17], 24));

        upgradeicons.add(new ShopItem(new Vector(-0.2f, -0.65f, 0), 0, false));

        shopicons2.add(new ShopItem(new Vector(-0.45f, -0.35f, 1), 0, lockedlistCreeps[0]));
        shopicons2.add(new ShopItem(new Vector(-0.45f, -0.50f, 1), 1, lockedlistCreeps[1]));
        shopicons2.add(new ShopItem(new Vector(-0.45f, -0.65f, 1), 2, lockedlistCreeps[2]));
        shopicons2.add(new ShopItem(new Vector(-0.45f, -0.80f, 1), 3, lockedlistCreeps[3]));
        shopicons2.add(new ShopItem(new Vector(0.33f, -0.80f, 1), 4, lockedlistCreeps[4]));
        shopicons2.add(new ShopItem(new Vector(0.33f, -0.65f, 1), 5, lockedlistCreeps[5]));
        shopicons2.add(new ShopItem(new Vector(0.33f, -0.50f, 1), 6, lockedlistCreeps[6]));
        // The tower entry lands at index 7, the last slot of page 0; the two creeps added after it
        // reuse the first two positions because they show on page 1.
        ShopItem shopItem = new ShopItem(new Vector(0.33f, -0.35f, 0), 0, false);
        shopItem.isTower = true;
        shopicons2.add(shopItem);

        shopicons2.add(new ShopItem(new Vector(-0.45f, -0.35f, 1), 7, lockedlistCreeps[7]));
        shopicons2.add(new ShopItem(new Vector(-0.45f, -0.50f, 1), 8, lockedlistCreeps[8]));

        // Shifts every shopicons2 entry, the tower included, by the same offset after placement;
        // for player 1 this shift is later mirrored too.
        for (int i = 0; i < shopicons2.size(); i++) {
            shopicons2.get(i).v.x -= 0.155f;
            shopicons2.get(i).v.y -= 0.011f;
        }
    }

    private void addLastguard() {
    }

    public int getShopPageExtraIndex() {
        return shopPage * shopPageSize;
    }

    /**
     * Exclusive end of the current page, capped at the list size. Example: with 10 entries and
     * shopPage 1 this is min(16, 10) = 10, so page 1 shows indices 8 and 9.
     */
    public int getShopPageExtraMaximum() {
        int valueMax = (shopPage + 1) * shopPageSize;

        if (valueMax > shopicons2.size())
            valueMax = shopicons2.size();

        return valueMax;
    }

    public void addGuard() {
        // At most 8 guards, stacked 0.1 apart from y -0.8; the eighth is placed at y -0.1.
        if (lastguard.size() < 8)
            lastguard.add(new UndeadGuard(new Vector(-0.925f, -0.8f + lastguard.size() * 0.1f, 0), id));
    }

    /**
     * Negates both coordinates, a reflection through the screen centre, so the UI reads correctly
     * from the opposite side; calling it twice restores the originals.
     */
    public void invertIcons() {
        closeButton.x *= -1;
        closeButton.y *= -1;

        closeButtonInfo.x *= -1;
        closeButtonInfo.y *= -1;

        fightButton.x *= -1;
        fightButton.y *= -1;

        collapseButton.x *= -1;
        collapseButton.y *= -1;

        arrowLeftButton.x *= -1;
        arrowLeftButton.y *= -1;

        arrowRightButton.x *= -1;
        arrowRightButton.y *= -1;

        for (int i = 0; i < shopicons.size(); i++) {
            shopicons.get(i).v.x *= -1;
            shopicons.get(i).v.y *= -1;
        }

        for (int i = 0; i < shopicons2.size(); i++) {
            shopicons2.get(i).v.x *= -1;
            shopicons2.get(i).v.y *= -1;
        }

        for (int i = 0; i < upgradeicons.size(); i++) {
            upgradeicons.get(i).v.x *= -1;
            upgradeicons.get(i).v.y *= -1;
        }
    }

    /**
     * Cost is taken before newWorker adds to the list, so it reflects the current count; with 1
     * worker the charge is 10 and the next one is 15.
     */
    public void addWorker() {
        money -= workerCost();
        newWorker();
        saveForWorker = false;
        // Wall-clock time of the purchase in milliseconds.
        lastBuy = System.currentTimeMillis();
    }

    public void newWorker() {
        worker = new Worker(id);
        workers.add(worker);
    }

    public boolean workerIsBuyable() {
        return money >= workerCost();
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    public int workerCost() {
        // Grows by 5 per owned worker: 1 worker gives 10, 2 give 15.
        return workers.size() * 5 + 5;
    }

    private int auraCosts = 0;

    public int getAuraCosts() {
        return auraCosts;
    }

    /**
     * Charges the cost for the category's current level, records it in auraCosts and raises the
     * level; it does not check that money covers the cost.
     */
    public void buyAura(int cat, int lvl) {
        int costs = levelCost[cat][lvl];
        money -= costs;
        auraCosts += costs;
        level[cat]++;
    }

    /**
     * Counts categories with at least one level bought, not the total number of levels.
     */
    public int getAuraCount() {
        int count = 0;
        for (int lvl : level)
            if (lvl > 0)
                count++;
        return count;
    }

    /**
     * Inner class so addCoin can change the enclosing player's money and totalCoins directly.
     */
    public class Worker {
        public int direction = 0;
        public int angle = 0;

        float speed = 0.1f;
        float movingcounter = 0;
        public Vector position;
        int owner;

        public Worker(int _owner) {
            owner = _owner;

            // Owner 0 starts near the bottom moving up; any other owner starts near the top moving
            // down.
            if (owner == 0) {
                position = new Vector(0.85f, -0.80f, 0);
                direction = 0;
            } else {
                position = new Vector(0.85f, 0.8f, 0);
                direction = 2;
            }

            if (direction == 0)
                angle = 180;
            else
                angle = 0;
        }

        /**
         * A null delta throws NullPointerException when it is unboxed. At speed 0.1 a full round
         * trip covers 0.5 distance (from -0.95 to -0.7 and back for owner 0), so about 5 units of
         * delta per coin.
         */
        public void update(Float delta) {

            if (owner == 0) {
                if (direction == 0) {
                    position.y += delta * speed;

                    if (position.y > -0.7f)
                        direction = 2;
                } else if (direction == 2) {
                    position.y -= delta * speed;

                    // A coin is paid only at the outer end of the path, once per round trip.
                    if (position.y < -0.95f) {
                        direction = 0;
                        addCoin();
                    }
                }
            }

            else if (owner == 1) {
                if (direction == 0) {
                    position.y += delta * speed;

                    if (position.y > 0.95f) {
                        direction = 2;
                        addCoin();
                    }
                } else if (direction == 2) {
                    position.y -= delta * speed;

                    if (position.y < 0.7f) {
                        direction = 0;
                    }
                }
            }
            // Drives the animation frame in getMeshId at two frame steps per unit of delta.
            movingcounter += delta * 2;

            // Angle is 180 while moving up (direction 0) and 0 while moving down.
            if (direction == 0)
                angle = 180;
            else
                angle = 0;

        }

        private void addCoin() {
            money++;
            totalCoins++;
        }

        public int getMeshId() {
            // This local id shadows Player.id. Even integer parts of movingcounter give 49 and odd
            // ones give 48; for example 2.3 gives 49 and 3.1 gives 48, so the frame flips every
            // half unit of delta.
            int id = 48;

            if ((int) movingcounter % 2 == 0)
                id += 1;

            return id;
        }
    }
}
