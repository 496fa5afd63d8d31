/*
 * Persists the Instagram login in the private SharedPreferences file Instagram_Preferences;
 * getAccessToken returns null until saveUser has run.
 */
package app.auth.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class InstagramPreferences {
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    public InstagramPreferences(Context context) {
        this.prefs = context.getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE);
        // One editor is created here and reused by every saveUser call.
        this.editor = prefs.edit();
    }

    public String getAccessToken() {
        return this.prefs.getString("access_token", null);
    }

    public void saveUser(String token, String id, String username, String full_name) {
        this.editor.putString("id", id);
        this.editor.putString("name", full_name);
        this.editor.putString("access_token", token);
        this.editor.putString("username", username);
        // commit writes synchronously, so the values are stored before saveUser returns.
        this.editor.commit();
    }
}
