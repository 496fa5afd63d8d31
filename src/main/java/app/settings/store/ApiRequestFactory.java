/*
 * Builds OkHttp requests and computes the signature strings that callers pass back into the
 * X-AuthorizeKey header. The GET, DELETE, authenticated POST and PUT builders attach the same
 * seven headers, reading the app version through the Context and the language from the
 * AcceptLanguageProvider at each call; buildBodyPostRequest attaches none. Signatures come from
 * two paths: computeSignatureHash feeds user id, command, optional body and two salts to MD5,
 * while computeJsonSignature flattens a JSON object through the recursive buildSignatureString,
 * appends a fixed salt and passes the text to CommonUtils.digestToHex. Both fields are final, so
 * no state changes after construction.
 */
package app.settings.store;

import android.content.Context;
import android.text.TextUtils;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;

import timber.log.Timber;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestFactory {

    /**
     * Shared JSON media type for callers that build a RequestBody for the post and put builders.
     */
    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Used only to look up the App-Version header value.
     */
    private final Context context;

    /**
     * Queried on every build, so a language change applies to the next request built.
     */
    private final AcceptLanguageProvider languageProvider;

    public ApiRequestFactory(AcceptLanguageProvider languageProvider, Context context) {
        this.languageProvider = languageProvider;
        this.context = context;
    }

    private ArrayList<String> toPairList(Map<String, Object> jsonparams) {
        // Pre-sized to the map so the list never grows while filling.
        ArrayList<String> params = new ArrayList<>(jsonparams.size());
        for (Map.Entry<String, Object> en : jsonparams.entrySet()) {
            // String concatenation turns a null value into the text "null", so {"a": null} yields
            // "a=null".
            params.add(en.getKey() + "=" + en.getValue());
        }
        return params;
    }

    // Flattens a JSON value into "key" + "value" text, object keys sorted, for signing.
    private StringBuffer buildSignatureString(String parent, Object value) {
        // A fresh buffer per call; each nested call returns its own text, which the caller
        // appends.
        StringBuffer sb = new StringBuffer();
        // The root call passes null, so the top-level object contributes no key text of its own.
        if (parent != null) {
            sb.append(parent);
        }

        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            // Keys are copied out and sorted so the signature does not depend on the object's
            // internal key order.
            Iterator<String> it = json.keys();
            ArrayList<String> keys = new ArrayList<String>();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String key : keys) {
                // A JSON null arrives here as JSONObject.NULL, not Java null, so it falls to the
                // last branch and appends "null".
                Object object = json.opt(key);
                sb.append(buildSignatureString(key, object).toString());
            }
        } else if (value instanceof JSONArray) {
            // Array positions act as keys: for {"b":1,"a":["x","y"]} the result is "a" + "0x" +
            // "1y" + "b1" = "a0x1yb1".
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                sb.append(buildSignatureString(String.valueOf(i), item).toString());
            }
        } else {
            // Only a Java null, such as a null root object, appends nothing.
            if (value == null) {
                sb.append("");
            } else {
                sb.append(value.toString());
            }
        }
        return sb;
    }

    protected Request buildDeleteRequest(String url, String signature, String sessionKey,
                                         String userId) {
        // The header set and its order match buildGetRequest and both auth builders; only the HTTP
        // method differs.
        return new Request.Builder()
                .addHeader("AppId", AppInfo.appName)
                .addHeader("App-Version", AppInfo.getAppVersionPrefix(context))
                .addHeader("Accept-language", languageProvider.getLanguage())
                .addHeader("Version", "3")
                .addHeader("X-AuthorizeKey", signature)
                .addHeader("SessionKey", sessionKey)
                .addHeader("UserId", userId)
                .url(url)
                .delete()
                .build();
    }

    protected Request buildGetRequest(String url, String signature, String sessionKey,
                                      String userId) {
        return new Request.Builder()
                .addHeader("AppId", AppInfo.appName)
                .addHeader("App-Version", AppInfo.getAppVersionPrefix(context))
                .addHeader("Accept-language", languageProvider.getLanguage())
                .addHeader("Version", "3")
                .addHeader("X-AuthorizeKey", signature)
                .addHeader("SessionKey", sessionKey)
                .addHeader("UserId", userId)
                .url(url)
                .get()
                .build();
    }

    /**
     * Builds a new JSONObject from the map entries; iteration follows the map's own order.
     */
    protected JSONObject toJsonObject(Map<String, Object> obj) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : obj.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        return jsonObject;
    }

    /**
     * Unlike the other builders, attaches no headers, only the URL and body.
     */
    protected Request buildBodyPostRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    protected Request buildAuthPostRequest(String url, RequestBody body, String signature, String sessionKey, String userId) {
        return new Request.Builder()
                .addHeader("AppId", AppInfo.appName)
                .addHeader("App-Version", AppInfo.getAppVersionPrefix(context))
                .addHeader("Accept-language", languageProvider.getLanguage())
                .addHeader("Version", "3")
                .addHeader("X-AuthorizeKey", signature)
                .addHeader("SessionKey", sessionKey)
                .addHeader("UserId", userId)
                .url(url).post(body)
                .build();
    }

    protected Request buildAuthPutRequest(String url, RequestBody body, String signature, String sessionKey, String userId) {
        return new Request.Builder()
                .addHeader("AppId", AppInfo.appName)
                .addHeader("App-Version", AppInfo.getAppVersionPrefix(context))
                .addHeader("Accept-language", languageProvider.getLanguage())
                .addHeader("Version", "3")
                .addHeader("X-AuthorizeKey", signature)
                .addHeader("SessionKey", sessionKey)
                .addHeader("UserId", userId)
                .url(url).put(body)
                .build();
    }

    // MD5 hex digest over the concatenated parts and a fixed salt.
    protected String computeSignatureHash(String userId, String command, String devSalt, String body) {
        // Bytes are hashed in the order userId, command, body (only when non-empty), salt,
        // devSalt. Reordering changes every hash.
        try {

            ByteArrayOutputStream st = new ByteArrayOutputStream();
            // Strings become bytes in the platform default charset; a null userId or command
            // throws here and ends in the catch below.
            st.write(userId.getBytes());
            st.write(command.getBytes());

            // A null body and an empty body are both skipped, so they produce the same hash.
            if (!TextUtils.isEmpty(body)) st.write(body.getBytes());

            // The fixed salt sits between the body and devSalt; devSalt must be non-null or the
            // catch returns an empty string.
            st.write("HASH_SALT_PLACEHOLDER".getBytes());
            st.write(devSalt.getBytes());

            // MD5 always yields 16 bytes, so the hex string is always 32 characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(st.toByteArray());
            StringBuilder digestString = new StringBuilder();
            for (byte enc : digest) {
                // Masking with 0xFF makes the byte unsigned; padding keeps two digits each, so
                // byte 10 becomes "0a" and byte -1 becomes "ff".
                String hex = Integer.toHexString(enc & 0xFF);
                while (hex.length() < 2) hex = "0" + hex;
                digestString.append(hex);
            }
            return digestString.toString();
        } catch (Exception e) {
            Timber.e(e, "" + e.getMessage());
        }
        // Any failure gives an empty string, which callers then send as the signature.
        return "";
    }

    protected String buildUrlWithQuery(String url, Map<String, Object> jsonparams) {
        // The "?" is appended even for an empty map; pairs appear in the map's iteration order.
        url = url + "?" + CommonUtils.join(toPairList(jsonparams), '&');
        return url;
    }

    protected String computeJsonSignature(JSONObject param) {
        // The salt goes after the flattened text, so {"a":1} is digested as "a1" followed by the
        // salt.
        String computedSignature = buildSignatureString(null, param).append("JSON_SALT_PLACEHOLDER").toString();
        return CommonUtils.digestToHex(computedSignature);
    }
}
