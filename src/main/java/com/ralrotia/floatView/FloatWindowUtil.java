/*
 * Persists flags and times for a floating window in one private SharedPreferences file, with a
 * static setter and getter pair per key. Each call reopens the file by name through the supplied
 * Context. The class holds no state of its own, so any Context of the same app reaches the same
 * values. Setters write one key and commit it at once. Getters return a fixed default when the key
 * has never been written: false for flags, 0 for the hide time and "0" for the string times. Calls
 * need no set order, but a getter sees a value only after its setter's commit has run.
 */
package com.ralrotia.floatView;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Has only constants and static methods, so there is no per-instance state and every caller shares
 * the single preferences file.
 */
public class FloatWindowUtil {
    /**
     * Name of the preferences file every method opens. Changing this string makes every getter
     * fall back to its default, because values already saved stay under the old name.
     */
    private static final String SQ_PREFS = "sq_floaviewt_prefs";
    private static final String SQ_POP_USER = "pop_user";
    private static final String SQ_POP_CARD = "pop_card";
    private static final String SQ_POP_BBS = "pop_bbs";
    private static final String SQ_POP_GL = "pop_gl";
    private static final String SQ_POP_HELP = "pop_help";

    /**
     * Boolean keys separate from the plain pop keys above, so each item carries two independent
     * flags. A setter for one of them never changes the other.
     */
    private static final String SQ_POP_USER_RED = "pop_user_red";
    private static final String SQ_POP_CARD_RED = "pop_card_red";
    private static final String SQ_POP_BBS_RED = "pop_bbs_red";
    private static final String SQ_POP_GL_RED = "pop_gl_red";
    private static final String SQ_POP_HELP_RED = "pop_help_red";
    private static final String SQ_POP_CHANGE = "pop_change";
    private static final String SQ_POP_CHANGE_RED = "pop_change_red";

    /**
     * SQ_POP_REDHIDETIME is stored as a long, while the per-item times below are strings. Reading
     * any of these keys with the wrong typed getter makes SharedPreferences throw
     * ClassCastException.
     */
    private static final String SQ_POP_REDHIDETIME = "pop_red_hidetime";
    private static final String SQ_POP_ISSHOWRED = "pop_isshow_red";

    /**
     * Per-item times stored as free text. Nothing here parses or range-checks them, and their
     * getters return "0" when the key is unset.
     */
    private static final String SQ_POP_REDUSERTIME = "pop_red_usertime";
    private static final String SQ_POP_REDCARDTIME = "pop_red_cardtime";
    private static final String SQ_POP_REDBBSTIME = "pop_red_bbstime";
    private static final String SQ_POP_REDGLTIME = "pop_red_gltime";
    private static final String SQ_POP_REDHELPTIME = "pop_red_helptime";
    private static final String SQ_POP_REDCHANGETIME = "pop_red_changetime";

    /**
     * Click flags form a third boolean per item, next to the pop and red keys. They cover user,
     * card, bbs, gl and help, five keys in all.
     */
    private static final String SQ_POP_ISUSER = "pop_isuser_click";
    private static final String SQ_POP_ISCARD = "pop_iscard_click";
    private static final String SQ_POP_ISBBS = "pop_isbbs_click";
    private static final String SQ_POP_ISGL = "pop_isgl_click";
    private static final String SQ_POP_ISHELP = "pop_ishelp_click";

    /**
     * One flag not tied to any item; it is stored in the same file as the others.
     */
    private static final String SQ_SCREEN_SHOT = "pop_screen_shot";
    /**
     * Opens the file, stages one boolean in a fresh editor and commits it. commit writes to disk
     * on the calling thread and returns a success boolean that is not checked here, so the caller
     * is not told whether the write succeeded. Every setter in this class follows these same steps
     * with its own key and value type.
     */
    public static void setIsPopUser(Context c, boolean isUser) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_USER, isUser);
        edProfile.commit();
    }
    /**
     * Returns false both when false was stored and when nothing was ever stored, so a caller
     * cannot tell those two cases apart.
     */
    public static boolean getIsPopUser(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_USER, false);
    }

    /**
     * Writes SQ_POP_CARD alone; the card red and click keys keep their values.
     */
    public static void setIsPopCard(Context c, boolean isCard) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_CARD, isCard);
        edProfile.commit();
    }

    /**
     * Defaults to false, like every boolean getter here.
     */
    public static boolean getIsPopCard(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_CARD, false);
    }

    /**
     * Same single-key commit, writing SQ_POP_BBS.
     */
    public static void setIsPopBbs(Context c, boolean isBbs) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_BBS, isBbs);
        edProfile.commit();
    }

    public static boolean getIsPopBbs(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_BBS, false);
    }

    /**
     * Same single-key commit, writing SQ_POP_GL.
     */
    public static void setIsPopGl(Context c, boolean isGl) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_GL, isGl);
        edProfile.commit();
    }

    public static boolean getIsPopGl(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_GL, false);
    }

    /**
     * Same single-key commit, writing SQ_POP_HELP.
     */
    public static void setIsPopHelp(Context c, boolean isHelp) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_HELP, isHelp);
        edProfile.commit();
    }

    public static boolean getIsPopHelp(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_HELP, false);
    }

    /**
     * Writes SQ_POP_CHANGE. This item has pop, red and time keys but no click key among those
     * defined above.
     */
    public static void setIsChangeAccont(Context c, boolean isChange) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_CHANGE, isChange);
        edProfile.commit();
    }

    public static boolean getIsChangeAccont(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_CHANGE, false);
    }

    /**
     * Stores the long as given, with no check on range or sign. A stored 0 reads back the same as
     * the unset default.
     */
    public static void setPopRedHideTime(Context c, long redHideTime) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putLong(SQ_POP_REDHIDETIME, redHideTime);
        edProfile.commit();
    }

    /**
     * The int literal 0 is widened to long for getLong's default, so an unset key reads as 0L.
     */
    public static long getPopRedHideTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getLong(SQ_POP_REDHIDETIME, 0);
    }

    /**
     * A single flag, independent of the per-item red flags. Setting it leaves all of them
     * unchanged.
     */
    public static void setIsShowRed(Context c, boolean isShow) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_ISSHOWRED, isShow);
        edProfile.commit();
    }

    /**
     * Returns false until setIsShowRed(c, true) has committed.
     */
    public static boolean getIsShowRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_ISSHOWRED, false);
    }

    /**
     * Writes only SQ_POP_USER_RED; SQ_POP_USER, read by getIsPopUser, keeps its own value.
     */
    public static void setIsPopUserRed(Context c, boolean isUser) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_USER_RED, isUser);
        edProfile.commit();
    }
    public static boolean getIsPopUserRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_USER_RED, false);
    }

    /**
     * Red flag for card, stored under its own key.
     */
    public static void setIsPopCardRed(Context c, boolean isCard) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_CARD_RED, isCard);
        edProfile.commit();
    }

    public static boolean getIsPopCardRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_CARD_RED, false);
    }

    public static void setIsPopBbsRed(Context c, boolean isBbs) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_BBS_RED, isBbs);
        edProfile.commit();
    }

    public static boolean getIsPopBbsRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_BBS_RED, false);
    }

    public static void setIsPopGlRed(Context c, boolean isGl) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_GL_RED, isGl);
        edProfile.commit();
    }

    public static boolean getIsPopGlRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_GL_RED, false);
    }

    /**
     * Red flag for help, stored under its own key.
     */
    public static void setIsPopHelpRed(Context c, boolean isHelp) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_HELP_RED, isHelp);
        edProfile.commit();
    }

    public static boolean getIsPopHelpRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_HELP_RED, false);
    }

    /**
     * Red flag for the change item, stored apart from SQ_POP_CHANGE.
     */
    public static void setIsChangeAccontRed(Context c, boolean isChange) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_CHANGE_RED, isChange);
        edProfile.commit();
    }

    public static boolean getIsChangeAccontRed(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_CHANGE_RED, false);
    }

    /**
     * Saves the text unchanged. Android's editor treats putString with a null value as removing
     * the key, so getPopRedUserTime then returns "0" again.
     */
    public static void setPopRedUserTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putString(SQ_POP_REDUSERTIME, time);
        edProfile.commit();
    }

    /**
     * Returns the stored text unchanged, or "0" if the key is missing. For example, after
     * setPopRedUserTime(c, "abc") it returns "abc". Any numeric meaning depends on what the caller
     * stored.
     */
    public static String getPopRedUserTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SQ_POP_REDUSERTIME, "0");
    }

    /**
     * Same string write as setPopRedUserTime, under SQ_POP_REDCARDTIME.
     */
    public static void setPopRedCardTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putString(SQ_POP_REDCARDTIME, time);
        edProfile.commit();
    }

    public static String getPopRedCardTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SQ_POP_REDCARDTIME, "0");
    }

    /**
     * Writes SQ_POP_REDGLTIME. The method name's capitals differ from setIsPopGl, but the key
     * string is what links them to the stored data.
     */
    public static void setPopRedGLTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putString(SQ_POP_REDGLTIME, time);
        edProfile.commit();
    }

    public static String getPopRedGLTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SQ_POP_REDGLTIME, "0");
    }

    /**
     * Writes SQ_POP_REDBBSTIME, overwriting any earlier text without comparing it.
     */
    public static void setPopRedBBSTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putString(SQ_POP_REDBBSTIME, time);
        edProfile.commit();
    }

    public static String getPopRedBBSTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SQ_POP_REDBBSTIME, "0");
    }

    /**
     * Writes SQ_POP_REDHELPTIME. Storing null clears the key, as with the other string setters.
     */
    public static void setPopRedHelpTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putString(SQ_POP_REDHELPTIME, time);
        edProfile.commit();
    }

    /**
     * Reads the value written by setPopRedHelpTime. When no value has been stored it returns
     * "0".
     */
    public static String getPopRedHelpTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SQ_POP_REDHELPTIME, "0");
    }

    /**
     * Last of the string time setters. It replaces any earlier value for the change item outright.
     */
    public static void setPopRedChangeTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putString(SQ_POP_REDCHANGETIME, time);
        edProfile.commit();
    }

    /**
     * Defaults to "0" like the other time getters, so an unset key and a stored "0" read the same.
     */
    public static String getPopRedChangeTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SQ_POP_REDCHANGETIME, "0");
    }

    /**
     * Writes SQ_POP_ISUSER, a key distinct from SQ_POP_USER. setIsPopUser and setPopUserClick
     * therefore never overwrite each other even though their names are alike.
     */
    public static void setPopUserClick(Context c, boolean isClick) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_ISUSER, isClick);
        edProfile.commit();
    }

    /**
     * Returns false until a true click flag has been committed for user.
     */
    public static boolean getPopUserClick(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_ISUSER, false);
    }

    /**
     * Click flag for card, independent of its pop and red flags.
     */
    public static void setPopCardClick(Context c, boolean isClick) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_ISCARD, isClick);
        edProfile.commit();
    }

    public static boolean getPopCardClick(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_ISCARD, false);
    }

    /**
     * Click flag for bbs, stored under SQ_POP_ISBBS.
     */
    public static void setPopBbsClick(Context c, boolean isClick) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_ISBBS, isClick);
        edProfile.commit();
    }

    public static boolean getPopBbsClick(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_ISBBS, false);
    }

    /**
     * Click flag for gl, stored under SQ_POP_ISGL.
     */
    public static void setPopGlClick(Context c, boolean isClick) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_ISGL, isClick);
        edProfile.commit();
    }

    public static boolean getPopGlClick(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_ISGL, false);
    }

    /**
     * Click flag for help, stored under SQ_POP_ISHELP.
     */
    public static void setPopHelpClick(Context c, boolean isClick) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_POP_ISHELP, isClick);
        edProfile.commit();
    }

    public static boolean getPopHelpClick(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_POP_ISHELP, false);
    }

    /**
     * Writes the SQ_SCREEN_SHOT flag with the same synchronous commit as every other setter.
     */
    public static void setScreenShot(Context c, boolean isScreenShot) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edProfile = sp.edit();
        edProfile.putBoolean(SQ_SCREEN_SHOT, isScreenShot);
        edProfile.commit();
    }

    /**
     * Returns false until setScreenShot(c, true) has committed, and again after it is set to
     * false.
     */
    public static boolean getScreenShot(Context c) {
        SharedPreferences sp = c.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(SQ_SCREEN_SHOT, false);
    }
}
