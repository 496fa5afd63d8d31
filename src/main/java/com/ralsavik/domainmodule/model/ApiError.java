/*
 * Turns the "error" object of a JSON API reply into a value holding a numeric code, a message and,
 * depending on the code, either field validation rules or a linked account. parse is the only
 * method that reads JSON. The constructor just stores what parse derived, and the getters return
 * those values as they are.
 */
package com.ralsavik.domainmodule.model;

import timber.log.Timber;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiError {
    private final int code;
    private final String message;
    /**
     * Maps a field name to its list of rule strings. It is null unless the code is 2000 and a
     * "validations" array was present.
     */
    private final HashMap<String, List> validations;
    /**
     * Null unless the code is 2005 and a "linked_user" object parsed fully.
     */
    private final LinkedAccount linkedAccount;

    public ApiError(int code, String message, HashMap<String, List> validations, LinkedAccount linkedAccount) {
        this.code = code;
        this.message = message;
        this.validations = validations;
        this.linkedAccount = linkedAccount;
    }

    /**
     * Returns null when the reply has no "error" object, so callers can treat null as no error. A
     * missing "code" becomes -1, which matches neither branch below.
     */
    public static ApiError parse(JSONObject json) {
        JSONObject error = json.optJSONObject("error");
        if (error == null)
            return null;

        int code = error.optInt("code", -1);

        HashMap<String, List> validations = null;

        if (code == 2000) {
            JSONArray validationsJson = error.optJSONArray("validations");
            if (validationsJson != null) {
                validations = new HashMap<>();

                // Each entry is parsed on its own. An entry lacking "field" or "rules", or holding
                // a non-string rule, is logged and skipped, and the rest are kept. For
                // [{"field":"email","rules":["required"]}] the map becomes {email=[required]}. A
                // repeated field name replaces the earlier list.
                for (int i = 0; i < validationsJson.length(); i++) {
                    try {
                        JSONObject validationJson = validationsJson.getJSONObject(i);
                        String field = validationJson.getString("field");

                        JSONArray ruleJsonArray = validationJson.getJSONArray("rules");
                        List<String> rules = new ArrayList<>(ruleJsonArray.length());
                        for (int j = 0; j < ruleJsonArray.length(); j++) {
                            rules.add(ruleJsonArray.getString(j));
                        }

                        validations.put(field, rules);
                    } catch (JSONException e) {
                        Timber.w(e, "validation parse error");
                    }
                }
            }
        }
        LinkedAccount linkedAccount = null;
        if (code == 2005) {
            JSONObject linkedUserJson = error.optJSONObject("linked_user");
            if (linkedUserJson != null) {
                // Both "id" and "screen_name" must be present; otherwise the failure is logged and
                // linkedAccount stays null.
                try {
                    String id = linkedUserJson.getString("id");
                    String screenName = linkedUserJson.getString("screen_name");
                    linkedAccount = new LinkedAccount("", id, screenName);
                } catch (JSONException e) {
                    Timber.w(e, "linked account parse error");
                }
            }
        }

        // A missing "message" falls back to a fixed default text.
        return new ApiError(code, error.optString("message", "Error has occured"), validations, linkedAccount);
    }

    public LinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, List> getValidations() {
        return validations;
    }
}
