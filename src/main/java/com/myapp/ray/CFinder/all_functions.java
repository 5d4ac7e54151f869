/*
 * Static helpers shared across screens: a log tag, email and capitalisation helpers, a modal
 * message dialog, a lazily created Volley request queue, an app version lookup, and
 * SaveSharedPreference. SaveSharedPreference keeps user, wallet, game and ad settings as strings
 * in the app's default shared preferences. Each setter writes one key and commits synchronously,
 * and each getter reads that key back with a default, so an unset key never yields null.
 * clearSession wipes every key at once, including the ad IDs and the unlocked cash-out count.
 */
package com.myapp.ray.CFinder;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class all_functions {
    /**
     * Fixed tag used for Log calls, such as the error logs in WatchVideoBeforeCashOut.
     */
    public static String LOG_ID(){
        return "MON LOGS";
    }

    /**
     * Null or empty input returns false before the pattern runs. Otherwise the whole string must
     * match Android's EMAIL_ADDRESS pattern, so leading or trailing spaces make it fail.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Rewrites each run of ASCII letters as one capitalised word and copies everything else
     * unchanged; for example, "hELLO wORLD-x1y" becomes "Hello World-X1Y". Because
     * CASE_INSENSITIVE without UNICODE_CASE covers only ASCII, accented letters are not matched
     * and so end a word and stay as they were.
     */
    public static String capitalize(String capString) {
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }

        // appendTail adds whatever follows the last match, such as trailing digits or punctuation,
        // and the text before each match is copied by appendReplacement.
        return capMatcher.appendTail(capBuffer).toString();

    }
    /**
     * Shows message in the app's dialog layout with no title. Because setCancelable(false) stops
     * the back key and outside taps, only btn_ok closes it. If any step inside the try throws, the
     * dialog is cancelled and a line is printed, so those failures do not reach the caller.
     */
    public static void myDialog(String message, Context context){
        final Dialog dialog = new Dialog(context);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);
            dialog.setCancelable(false);
            TextView text = (TextView) dialog.findViewById(R.id.txterror);
            text.setText(message);


            Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }catch (Exception e){
            System.out.println("DIALOG EXCEPTION IN ALL FUNCTIONS");
            dialog.cancel();
        }
    }
    /**
     * Shared by all callers of requestQueue(Context) and created on first use; since it is static,
     * it lives as long as the process.
     */
    private static RequestQueue requestQueue;

    /** The one request queue that every screen adds its requests to. */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Because the method is synchronized, two first calls from different threads create only
        // one queue. Using the application context means the queue keeps no reference to the
        // screen that asked first.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Each constant names one preference key. Values are always stored as strings, so numeric
     * settings such as game level, balance or coin value come back as text.
     */
    public static class SaveSharedPreference {
        static final String PREF_COINVALUE= "coin_value";
        static final String PREF_UNLOCKED_CASHOUT= "unlocked_cashout";
        static final String PREF_EMAIL= "email";
        static final String PREF_RIGHTS = "rights";
        static final String PREF_ID= "id";
        static final String PREF_HOSTNAME= "http://192.168.8.101/btc_coin_finder/";
        static final String PREF_APPWALLETADDRESS= "app_wallet_address";
        static final String PREF_REFERRAL_CODE= "referal_code";
        static final String PREF_GAMELEVEL= "game_level";
        static final String PREF_GAMEBALANCE= "gamebalance";
        static final String PREF_SOUND= "sound";
        static final String PREF_WALLETADDRESS= "wallet_address";
        static final String PREF_ADS1 = "ads1";
        static final String PREF_ADS2 = "ads2";
        static final String PREF_ADS3 = "ads3";
        static final String PREF_ADS4 = "ads4";
        static final String PREF_ADS5 = "ads5";
        static final String PREF_ADSFULL = "adsfull";
        static final String PREF_NOTICE = "notice";
        static final String PREF_PLAYSTORELINK = "playstorelink";
        static final String PREF_PACKAGE_NAME = "packagename";
        static final String PREF_ADS_VIDEO_PART1 = "ads_video_part1";
        static final String PREF_ADS_VIDEO_PART2 = "ads_video_part2";
        /**
         * Every accessor goes through the default shared preferences of the given context, so any
         * Context from this app reaches the same store.
         */
        static SharedPreferences getSharedPreferences(Context ctx) {
            return PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        /**
         * commit writes to disk on the calling thread and its boolean result is ignored; each
         * setter in this class follows the same pattern.
         */
        public static void setID(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ID, userName);
            editor.commit();
        }

        /**
         * Returns "" when no ID has been saved, and WatchVideoBeforeCashOut then sends that as the
         * userid parameter.
         */
        public static String getID(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ID, "");
        }

        public static void setNoOfUnlockedCashOut(Context ctx, String value)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_UNLOCKED_CASHOUT, value);
            editor.commit();
        }

        /**
         * Unlike the other getters, this one defaults to "0", so the balance text shows 0 before
         * the server has returned a value.
         */
        public static String getNoOfUnlockedCashOut(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_UNLOCKED_CASHOUT, "0");
        }

        public static void setEmail(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_EMAIL, userName);
            editor.commit();
        }

        public static String getEmail(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_EMAIL, "");
        }

        /**
         * Holds the AdMob app ID that WatchVideoBeforeCashOut passes to MobileAds.initialize; it
         * stays empty until something stores it.
         */
        public static void setAdsVideoPart1(Context ctx, String part)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS_VIDEO_PART1, part);
            editor.commit();
        }

        public static String getAdsVideoPart1(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS_VIDEO_PART1, "");
        }

        /**
         * Holds the rewarded-video ad unit that WatchVideoBeforeCashOut passes to loadAd; it stays
         * empty until something stores it.
         */
        public static void setAdsVideoPart2(Context ctx, String part)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS_VIDEO_PART2, part);
            editor.commit();
        }

        public static String getAdsVideoPart2(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS_VIDEO_PART2, "");
        }

        public static void setNotice(Context ctx, String Notice)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_NOTICE, Notice);
            editor.commit();
        }

        public static String getNotice(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_NOTICE, "");
        }

        /**
         * Stored under the key whose name is the PREF_HOSTNAME constant itself, and getHostname
         * returns "" until this has been called.
         */
        public static void setHostname(Context ctx, String PREF_HOST)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_HOSTNAME, PREF_HOST);
            editor.commit();
        }

        public static String getHostname(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_HOSTNAME, "");
        }

        public static void setPlaystoreLink(Context ctx, String PREF_PLAY)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_PLAYSTORELINK, PREF_PLAY);
            editor.commit();
        }

        public static String getPlaystoreLink(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_PLAYSTORELINK, "");
        }

        public static void setPackageName(Context ctx, String PREF_PACKAGE)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_PACKAGE_NAME, PREF_PACKAGE);
            editor.commit();
        }

        public static String getPackageName(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_PACKAGE_NAME, "");
        }

        /**
         * Two wallet entries are kept apart, wallet_address here and app_wallet_address in
         * setAppWalletAddress, and each set overwrites the previous value.
         */
        public static void setWalletAddress(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_WALLETADDRESS, userName);
            editor.commit();
        }

        public static String getWalletAddress(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_WALLETADDRESS, "");
        }

        public static void setReferralCode(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_REFERRAL_CODE, userName);
            editor.commit();
        }

        public static String getReferralCode(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_REFERRAL_CODE, "");
        }

        public static void setAppWalletAddress(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_APPWALLETADDRESS, userName);
            editor.commit();
        }

        public static String getAppWalletAddress(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_APPWALLETADDRESS, "");
        }

        /**
         * Game level, balance, coin value and sound are kept as text; for example, a level saved
         * as "3" comes back as "3", and an unset one comes back as "", not "0".
         */
        public static void setGameLevel(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_GAMELEVEL, userName);
            editor.commit();
        }

        public static String getGameLevel(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_GAMELEVEL, "");
        }

        public static void setGameBalance(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_GAMEBALANCE, userName);
            editor.commit();
        }

        public static String getGameBalance(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_GAMEBALANCE, "");
        }

        public static void setCoinValue(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_COINVALUE, userName);
            editor.commit();
        }

        public static String getCoinValue(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_COINVALUE, "");
        }

        public static void setGameSound(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_SOUND, userName);
            editor.commit();
        }

        public static String getGameSound(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_SOUND, "");
        }

        /**
         * Rights are stored as a string under "rights", and "" means none has been saved.
         */
        public static void setRights(Context ctx, String companyid)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_RIGHTS, companyid);
            editor.commit();
        }

        public static String getRights(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_RIGHTS, "");
        }

        /**
         * Removes every key in the default preferences, not only session data, so ad IDs, sound,
         * wallets and the cash-out count all fall back to their getter defaults.
         */
        public static void clearSession(Context ctx)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.clear();
            editor.commit();
        }

        /**
         * The five numbered ad slots and ADSFULL follow the same string pattern, each with "" as
         * its default.
         */
        public static void setADS1(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS1, userName);
            editor.commit();
        }

        public static String getADS1(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS1, "");
        }
        public static void setADS2(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS2, userName);
            editor.commit();
        }

        public static String getADS2(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS2, "");
        }
        public static void setADS3(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS3, userName);
            editor.commit();
        }

        public static String getADS3(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS3, "");
        }
        public static void setADS4(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS4, userName);
            editor.commit();
        }

        public static String getADS4(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS4, "");
        }
        public static void setADS5(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADS5, userName);
            editor.commit();
        }

        public static String getADS5(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADS5, "");
        }
        public static void setADSFULL(Context ctx, String userName)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_ADSFULL, userName);
            editor.commit();
        }

        public static String getADSFULL(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_ADSFULL, "");
        }

    }
    /**
     * Returns the installed versionCode of the context's own package, or 0 if the package manager
     * cannot find it. GET_META_DATA is requested, but only versionCode is read.
     */
    public static int getVersion(Context context) {
        int result = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return result;
    }
}
