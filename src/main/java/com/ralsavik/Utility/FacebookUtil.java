/*
 * Turns a JSON user object into a LiveModeInfo from its id, name, link, first_name, last_name,
 * gender and timezone fields, in constructor order.
 */
package com.ralsavik.Utility;

import com.ralsavik.TCLive.Model.LiveModeInfo;

import timber.log.Timber;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {
    public static LiveModeInfo parseJsonToFacebookUser(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                return new LiveModeInfo(jsonObject.getLong("id"), jsonObject.getString("name"), jsonObject.getString("link"), jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("gender"), jsonObject.getDouble("timezone"));
            } catch (JSONException e) {
                // A missing or mistyped field is logged and yields null, the same result as a null
                // object.
                Timber.e(e);
            }
        }
        return null;
    }
}
