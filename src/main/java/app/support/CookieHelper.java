/*
 * Builds the cookie strings the app sends to the video host. The app and appid cookies both carry
 * AppInfo.appTitle and are scoped to the .videohost.example domain with path /, while version, hl
 * and fromdevice are bare name=value pairs.
 */
package app.support;

import android.content.Context;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class CookieHelper {

    private static String getAppCookie() {
        return "app=" + AppInfo.appTitle + "; domain=.videohost.example; path=/;";
    }

    private static String getAppIdCookie() {
        return "appid=" + AppInfo.appTitle + "; domain=.videohost.example; path=/;";
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws.
     */
    public static List<String> getCookies(Context context) {
        return Arrays.asList(
                getAppCookie(),
                getAppIdCookie(),
                getVersionCookie(context),
                getLanguageCookie(),
                getDeviceCookie()
        );
    }

    private static String getLanguageCookie() {
        return "hl=" + CommonUtils.getLanguageCode();
    }

    private static String getVersionCookie(Context context) {
        return "version=" + CommonUtils.getAppVersionName(context);
    }

    private static String getDeviceCookie() {
        return "fromdevice=1";
    }

}
