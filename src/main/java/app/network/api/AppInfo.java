/*
 * Holds process-wide static settings for the app's identity and server host, and derives values
 * from them: a device id, a version prefix, redirect, review and license URLs, and a country
 * prefix. The static fields are shared mutable state. host has no value in this class, and
 * countryPrefix is set by initCountryPrefix, so each must be assigned before anything reads it.
 * getUniqueId first tries an id stored in the preference file named by CommonUtils.prefsName, and
 * computes a hashed id only when none is stored.
 */
package app.network.api;

import timber.log.Timber;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

public class AppInfo {
    public static String appName = "TCViewerAndroid";
    public static String appType = "tcviewer";
    public static String appTitle = "TCViewerAndroid";

    /**
     * Concatenated directly into every URL built below.
     */
    public static String host;
    public static String deviceKey;
    public static String appKey;
    public static String countryPrefix;

    public static String secureScheme = "https://";


    /**
     * Returns the stored id when present. Otherwise it builds a 32-character hex id: 24 characters
     * of the hashed identifiers plus an 8-character checksum. Nothing here saves the result, so
     * with the random fallback each call gives a different id.
     */
    public static String getUniqueId(Context context) {
        String appId = getSavedUniqueId(context);
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String wlanMAC = info.getMacAddress();

        if (wlanMAC == null) {
            wlanMAC = "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (androidId == null) {
            androidId = "";
        }

        if (androidId.equals("")) {
            androidId = "";
        }

        // Drawn on every call but used only when neither the MAC nor the Android ID reaches 12
        // characters.
        int secureRandom = (new Random()).nextInt();
        String secureRandomStr = "" + secureRandom;


        // Combine MAC and Android ID when either is long enough, otherwise fall back to the random value
        String mixId = wlanMAC.length() >= 12 || androidId.length() >= 12 ? wlanMAC + androidId : secureRandomStr;

        // digestToHex gives 32 hex characters, and the first 24 form the id. The checksum hashes
        // "&$" plus those 24, so it can be recomputed from the id alone.
        String deviceId = CommonUtils.digestToHex(mixId).substring(0, 24);
        String checksum = CommonUtils.digestToHex("&$" + deviceId).substring(0, 8);
        if (deviceId.equals("")) {
            deviceId = CommonUtils.digestToHex("" + secureRandom).substring(0, 24);
            checksum = CommonUtils.digestToHex("&$" + deviceId).substring(0, 8);
        }

        deviceId = deviceId + checksum;

        return deviceId;
    }


    public static String getAppVersionPrefix(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "TwitCastModule error: " + e.getMessage());
        }
        // Keeps the first five characters of the version name, e.g. "2.10.1" gives "2.10.".
        return pInfo.versionName.substring(0, 5);
    }

    private static String getSavedUniqueId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(CommonUtils.prefsName, Context.MODE_PRIVATE);
        // The default is an empty string, which getUniqueId treats as no saved id through isEmpty.
        return sharedPref.getString("SAVEDUNIQUEID", "");
    }

    public static String buildRedirectUrl(Context context) {
        // The version is appended with no separator, e.g. "3.1.0" gives "TCViewerAndroid3.1.0".
        // getAppVersionName yields "" if the lookup fails.
        String appName = AppInfo.appName + CommonUtils.getAppVersionName(context);
        return "http://" + host + "/mredirect.php?app=" + appName + "&dev=Android";
    }

    public static String getLicenseUrl() {
        return String.format("http://%s/indexlicense.php", host);
    }

    public static String buildReviewUrl(Context context) {
        String appName = AppInfo.appName + CommonUtils.getAppVersionName(context);
        return "http://" + host + "/mredirect.php?app=" + appName + "&dev=Android&review=1";
    }

    public static boolean isLiveApp() {
        // False with the default appType "tcviewer". It is true only after appType is reassigned
        // to "tclive".
        return "tclive".equals(AppInfo.appType);
    }

    /**
     * A stored "pref_country" wins; otherwise the first two letters of the system language are
     * used. The dot is added even when the code is empty, so "en" gives "en." and a too-short
     * language gives ".".
     */
    public static void initCountryPrefix(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(CommonUtils.prefsName, Context.MODE_PRIVATE);
        String countryCode = sharedPref.getString("pref_country", "");
        if (StringUtils.isEmpty(countryCode)) {
            String systemLang = Locale.getDefault().getLanguage();
            if (systemLang.length() < 2) {
                countryCode = "";
            } else {
                countryCode = systemLang.toLowerCase().substring(0, 2);
            }
        }
        AppInfo.countryPrefix = countryCode + ".";
    }
}
