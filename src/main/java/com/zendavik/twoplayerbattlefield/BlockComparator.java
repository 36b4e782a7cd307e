/*
 * Orders Orc Jumper blocks left to right by their x. The difference is taken in tenths of a unit
 * and truncated, so x 0.55 against 0.3 gives 2.
 */
package com.zendavik.twoplayerbattlefield;

import com.zendavik.twoplayerbattlefield.screens.OrcJumperScreen;

import java.util.Comparator;

public class BlockComparator implements Comparator<OrcJumperScreen.Block> {
    @Override
    public int compare(OrcJumperScreen.Block f1, OrcJumperScreen.Block f2) {
        // Orders blocks by x. Scaling by 10 before truncating makes blocks less than 0.1 apart
        // compare equal, e.g. x 0.31 and 0.38.
        return (int) (f1.x * 10 - f2.x * 10);
    }
}
