/*
 * Adds device and app identification headers to each outgoing OkHttp request. buildUserAgent joins
 * the app version name, the Android release and the manufacturer/model pair into one string.
 * intercept attaches that string together with the model and the release as separate headers, then
 * passes the request on.
 */
package app.network.interceptor;

import android.content.Context;
import android.os.Build;

import app.network.api.CommonUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

  private final Context context;

  public UserAgentInterceptor(Context context) {
    this.context = context;
  }

  public static String buildUserAgent(Context context) {
    final String appVersion = CommonUtils.getAppVersionName(context);
    final String osVersion = Build.VERSION.RELEASE;
    final String deviceName = Build.MANUFACTURER + "/" + Build.MODEL;

    return "TCLive/" + appVersion + " (android; " + osVersion + "; " + deviceName + ")";
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // addHeader appends rather than replaces, so a request that already carries a User-Agent ends
    // up with two values.
    Request.Builder requestBuilder = chain.request().newBuilder();
    Request request = requestBuilder
        .addHeader("User-Agent", buildUserAgent(context))
        .addHeader("X-Device-Name", Build.MODEL)
        .addHeader("X-System-Version", Build.VERSION.RELEASE)
        .build();

    return chain.proceed(request);
  }
}
