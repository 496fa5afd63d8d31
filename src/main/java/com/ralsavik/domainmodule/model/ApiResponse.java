/*
 * Wraps one API outcome built from an account, from raw JSON text, or from a ready ApiError. Each
 * constructor fills only its own field and leaves the others null.
 */
package com.ralsavik.domainmodule.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private Account account;
    private ApiError error;
    private JSONObject json;

    public ApiResponse(Account account) {
        this.account = account;
    }

    /**
     * Throws JSONException on malformed text. error stays null when the JSON has no "error"
     * object, which is exactly what hasError checks.
     */
    public ApiResponse(String data) throws JSONException {
        this.json = new JSONObject(data);
        this.error = ApiError.parse(json);
    }

    public ApiResponse(ApiError error) {
        this.error = error;
    }

    public Account getAccount() {
        return account;
    }

    public ApiError getError() {
        return error;
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean hasError() {
        return error != null;
    }
}
