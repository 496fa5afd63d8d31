/*
 * Turns JSON response text into model lists. Each method reads the top-level "data" object, takes
 * one field out of it as text, and passes that text to Gson with a list type token. Malformed JSON
 * is logged through Timber and yields null, as does a missing or empty field.
 */
package com.ralsavik.TCLive.intagram;

import timber.log.Timber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavik.TCLive.Model.InstagramImage;
import com.ralsavik.TCLive.Model.LinkedAccount;

import app.network.api.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramParser {
    private final Gson gson;

    public InstagramParser(Gson gson) {
        this.gson = gson;
    }

    public List<InstagramImage> parseImages(String responseJson) {
        try {
            JSONObject data = new JSONObject(responseJson).getJSONObject("data");
            if (data != null) {
                // optString gives the field's JSON text for Gson to parse. A missing field falls
                // back to "" and reaches the null return below.
                String imagesArray = data.optString("images", "");
                if (!StringUtils.isEmpty(imagesArray)) {
                    return (List) this.gson.fromJson(imagesArray, new TypeToken<List<InstagramImage>>() {}.getType());
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        return null;
    }

    public ArrayList<LinkedAccount> parseAccounts(String responseJson) {
        try {
            // getJSONObject throws JSONException when "data" is missing or is not an object, so
            // control goes to the catch and the method returns null.
            JSONObject data = new JSONObject(responseJson).getJSONObject("data");
            if (data != null) {
                String accountsArray = data.optString("accounts", "");
                if (!StringUtils.isEmpty(accountsArray)) {
                    return (ArrayList) this.gson.fromJson(accountsArray, new TypeToken<List<LinkedAccount>>() {}.getType());
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        return null;
    }
}
