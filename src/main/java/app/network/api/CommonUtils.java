/*
 * Static helpers for hashing, pixel conversion, device and locale identification, version strings
 * and list joining. digestToHex underlies getDeviceId, which repeats AppInfo.getUniqueId's
 * derivation but reads the saved id with a null default. That null default lets
 * getStoredOrDeviceId call getDeviceId only when nothing is stored. prefsName names the preference
 * file that both this class and AppInfo read for "SAVEDUNIQUEID" and "pref_country".
 */
package app.network.api;

import timber.log.Timber;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    static {
        TimeUnit.MINUTES.toMillis(5L);
    }


    public static String prefsName = "TCViewer";
    /**
     * 604800 seconds.
     */
    public static int weekInSeconds = 7 * 24 * 60 * 60;


    /**
     * Hashes the UTF-8 bytes of value with MD5 and returns 32 lowercase hex characters, two per
     * byte. It returns an empty string if the algorithm is unavailable.
     */
    public static String digestToHex(String value) {
        String algorithm = "MD5";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            try {
                // If UTF-8 encoding throws, the platform default charset is used instead.
                md.update(value.getBytes("utf-8"));
            } catch (Exception e) {
                md.update(value.getBytes());
            }
            byte[] bytes = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns negative bytes into 0–255, e.g. byte -6 gives 250, hex "fa". A
                // byte of 5 gives "5", padded to "05", so every byte adds exactly two characters.
                String s = Integer.toHexString(bytes[i] & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e);
        }

        return  "";
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by densityDpi over the 160 dpi baseline and rounds, e.g. 10 dp at 480 dpi gives
        // 30 px. The float cast keeps a ratio such as 1.5 at 240 dpi from truncating to 1.
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static boolean isApi17OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Same derivation as AppInfo.getUniqueId; a stored id is returned only when non-empty, and the
     * computed id is not saved here.
     */
    public static String getDeviceId(Context context) {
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

        int secureRandom = (new Random()).nextInt();
        String secureRandomStr = "" + secureRandom;

        // Combine MAC and Android ID when either is long enough, otherwise fall back to the random value
        String mixId = wlanMAC.length() >= 12 || androidId.length() >= 12 ? wlanMAC + androidId : secureRandomStr;

        String deviceId = CommonUtils.digestToHex(mixId).substring(0, 24);
        String checksum = CommonUtils.digestToHex("&$" + deviceId).substring(0, 8);
        if (deviceId.equals("")) {
            deviceId = CommonUtils.digestToHex("" + secureRandom).substring(0, 24);
            checksum = CommonUtils.digestToHex("&$" + deviceId).substring(0, 8);
        }

        // The 24 id characters plus the 8 checksum characters make a 32-character result.
        deviceId = deviceId + checksum;

        return deviceId;
    }

    /**
     * Like AppInfo.initCountryPrefix, but returns the bare code without a trailing dot.
     */
    public static String getCountryCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String countryCode = sharedPref.getString("pref_country", "");
        if (StringUtils.isEmpty(countryCode)) {
            String systemLang = Locale.getDefault().getLanguage();
            if (systemLang.length() < 2) {
                countryCode = "";
            } else {
                countryCode = systemLang.toLowerCase().substring(0, 2);
            }
        }
        return countryCode;
    }

    public static String getStoredOrDeviceId(Context context) {
        String deviceId = getSavedUniqueId(context);
        // getSavedUniqueId returns null only when the key is absent, so a stored empty string is
        // returned as is rather than regenerated.
        if (deviceId == null) {
            deviceId = getDeviceId(context);
        }

        return deviceId;
    }

    public static String getLanguageCode() {
        String languageCode = "";
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang.length() < 2) {
            languageCode = "";
        } else {
            // Only the first two letters are kept, so a three-letter language such as "fil" gives
            // "fi".
            languageCode = systemLang.toLowerCase().substring(0, 2);
        }
        return languageCode;
    }

    public static String getXorEmptyString() {
        char key = 25;
        // The array has no elements, so xorChars changes nothing and the result has length zero
        // whatever the key.
        char[] array = new char[]{};
        String result = xorChars(key, array);
        return result;
    }

    /**
     * Modifies the caller's array in place, flipping each char with key p, then builds a string
     * from it. Applying it twice with the same key restores the original chars.
     */
    public static String xorChars(char p, char[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] ^= p;
        }
        return String.valueOf(array);
    }

    private static String getSavedUniqueId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The null default separates a missing key from a stored empty string.
        String savedUniqueId = sharedPref.getString("SAVEDUNIQUEID", null);
        return savedUniqueId;
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static String getNumericVersion(Context context) {
        String versionName = getAppVersionName(context);

        // Takes the first run of digits and dots, e.g. "3.1.0-beta" gives "3.1.0" and "v2.4 (10)"
        // gives "2.4". With no digit or dot, the full name is returned.
        Pattern pattern = Pattern.compile("([0-9.]+)");
        Matcher matcher = pattern.matcher(versionName);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return versionName;
        }
    }

    /**
     * A null list gives null and an empty list gives "". Null elements add nothing but keep their
     * delimiter, e.g. [a, null, b] with ',' gives "a,,b".
     */
    public static String join(List<String> list, char delimiter) {
        if (list == null) {
            return null;
        }

        int listCount = list.size();
        if (listCount <= 0) {
            return "";
        }

        // The capacity is only an initial guess of 16 chars per item; the builder grows as needed.
        StringBuilder builder = new StringBuilder(listCount * 16);
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            if (list.get(i) != null) {
                builder.append(list.get(i));
            }
        }
        return builder.toString();
    }
}
