/*
 * Stores the app's settings in the default SharedPreferences of the given activity: a pro flag,
 * sound and fullscreen toggles, one on/off switch per creep type for splitscreen, a jumper
 * character index, the player names and a start counter. Every method fetches the preferences
 * again through getPreferences, so the class holds no state of its own. Each getter returns a
 * fixed default when its key was never written. Setters write with commit(), which finishes
 * writing before it returns, so a getter called right afterwards sees the new value. The
 * player-name keys have getters but no setter here.
 */
package com.zendavik.twoplayerbattlefield.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendavik.orcgenocide.R;

public class AppManager {
    /**
     * These strings are the stored keys; renaming one leaves values already saved under the old
     * key unread.
     */
    private static final String EXTRA_ADFREE = "adfree";
    private static final String EXTRA_SOUND_ENABLED = "sound";
    private static final String EXTRA_FULLSCREEN_ENABLED = "fullscreen";
    private static final String EXTRA_STARTCOUNTER = "EXTRA_STARTCOUNTER";

    /**
     * Read by getPlayer1Name and getPlayer2Name with an empty-string default.
     */
    public static final String EXTRA_PLAYER1_NAME = "PLAYER_1_NAME";
    public static final String EXTRA_PLAYER2_NAME = "PLAYER_2_NAME";
    
    /**
     * One key per creep type; every matching getter defaults to true, so a type counts as enabled
     * until it is explicitly stored as false.
     */
    public static final String EXTRA_SPLITSCREEN_FOOTMAN = "SPLITSCREEN_CREEP_FOOTMAN";
    public static final String EXTRA_SPLITSCREEN_TANK = "SPLITSCREEN_CREEP_TANK";
    public static final String EXTRA_SPLITSCREEN_RANGE = "SPLITSCREEN_CREEP_RANGE";
    public static final String EXTRA_SPLITSCREEN_BLOODHUNTER = "SPLITSCREEN_CREEP_BLOODHUNTER";
    public static final String EXTRA_SPLITSCREEN_BOMBARDIAN = "SPLITSCREEN_CREEP_BOMBARDIAN";
    public static final String EXTRA_SPLITSCREEN_DRACO = "SPLITSCREEN_CREEP_DRACO";
    public static final String EXTRA_SPLITSCREEN_SOULSTEALER = "SPLITSCREEN_CREEP_SOULSTEALER";
    public static final String EXTRA_SPLITSCREEN_STONEKNIGHT = "SPLITSCREEN_CREEP_STONEKNIGHT";
    public static final String EXTRA_SPLITSCREEN_CATAPULT = "SPLITSCREEN_CREEP_CATAPULT";

    public static final String EXTRA_JUMPER_CHARACTER = "EXTRA_JUMPER_CHARACTER";



    /**
     * PreferenceManager returns the application's default preferences file, so every Activity of
     * the app reads and writes the same values here.
     */
    public static SharedPreferences getPreferences(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * False until setProVersion runs; no method here sets it back to false.
     */
    public static boolean isProVersion(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_ADFREE, false);
    }

    public static void setProVersion(Activity activity) {
        getPreferences(activity).edit().putBoolean(EXTRA_ADFREE, true).commit();
    }
    
    /**
     * Sound and fullscreen both default to true when the user has never changed them.
     */
    public static boolean isSoundEnabled(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SOUND_ENABLED, true);
    }
    
    public static boolean isFullscreenEnabled(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_FULLSCREEN_ENABLED, true);
    }
    
    public static boolean isFootmanEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_FOOTMAN, true);
    }
    
    public static boolean isTankEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_TANK, true);
    }
    
    public static boolean isDracoEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_DRACO, true);
    }
    
    public static boolean isBloodhunterEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_BLOODHUNTER, true);
    }
    
    public static boolean isRangeEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_RANGE, true);
    }
    
    public static boolean isBombardianEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_BOMBARDIAN, true);
    }
    
    public static boolean isSoulstealerEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_SOULSTEALER, true);
    }
    
    public static boolean isStoneKnightEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_STONEKNIGHT, true);
    }
    
    public static boolean isCatapultEnabledForSplitscreen(Activity activity) {
        return getPreferences(activity).getBoolean(EXTRA_SPLITSCREEN_CATAPULT, true);
    }
    
    /**
     * Each splitscreen setter writes its own key with a synchronous commit, so the matching
     * is...EnabledForSplitscreen getter reflects it at once.
     */
    public static void setFootmanEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_FOOTMAN, enabled).commit();
    }
    
    public static void setTankEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_TANK, enabled).commit();
    }
    
    public static void setDracoEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_DRACO, enabled).commit();
    }
    
    public static void setBloodhunterEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_BLOODHUNTER, enabled).commit();
    }
    
    public static void setRangeEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_RANGE, enabled).commit();
    }
    
    public static void setBombardianEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_BOMBARDIAN, enabled).commit();
    }
    
    public static void setSoulstealerEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_SOULSTEALER, enabled).commit();
    }
    
    /**
     * Writes the same key that isStoneKnightEnabledForSplitscreen reads, despite the different
     * capitalisation in the method names.
     */
    public static void setStoneknightEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_STONEKNIGHT, enabled).commit();
    }
    
    public static void setCatapultEnabledForSplitscreen(Activity activity, boolean enabled) {
        getPreferences(activity).edit().putBoolean(EXTRA_SPLITSCREEN_CATAPULT, enabled).commit();
    }
    
    /**
     * Stores whatever int the caller passes, with no range check; getJumperCharacter returns 0
     * when nothing was stored.
     */
    public static void setJumperCharacter(Activity activity, int organicType) {
        getPreferences(activity).edit().putInt(EXTRA_JUMPER_CHARACTER, organicType).commit();
    }
    
    public static int getJumperCharacter(Activity activity) {
        return getPreferences(activity).getInt(EXTRA_JUMPER_CHARACTER, 0);
    }
    
    /**
     * A missing key and an explicitly stored empty name are treated alike: both fall back to the
     * localized R.string.player_1 label.
     */
    public static String getPlayer1Name(Activity activity) {
        String name = getPreferences(activity).getString(EXTRA_PLAYER1_NAME, "");
        if (name.equals("")) {
            name = activity.getString(R.string.player_1);
        }
        return name;
    }
    
    /**
     * Same fallback as getPlayer1Name, using R.string.player_2.
     */
    public static String getPlayer2Name(Activity activity) {
        String name = getPreferences(activity).getString(EXTRA_PLAYER2_NAME, "");
        if (name.equals("")) {
            name = activity.getString(R.string.player_2);
        }
        return name;
    }
    
    public static int getStartCount(Activity activity) {
        return getPreferences(activity).getInt(EXTRA_STARTCOUNTER, 0);
    }
    
    /**
     * Reads the current count and stores it plus one, e.g. 3 becomes 4; on a fresh install the
     * first call stores 1.
     */
    public static void increaseStartCount(Activity activity) {
        getPreferences(activity).edit().putInt(EXTRA_STARTCOUNTER, getStartCount(activity) + 1).commit();
    }
}
