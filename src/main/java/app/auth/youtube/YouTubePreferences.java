/*
 * Persists YouTube tokens in the private SharedPreferences file YouTube_Preferences;
 * getAccessToken returns null until saveTokens has run.
 */
package app.auth.youtube;

import android.content.Context;
import android.content.SharedPreferences;

public class YouTubePreferences {

    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;

    public YouTubePreferences(Context context) {
        this.prefs = context.getSharedPreferences("YouTube_Preferences", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return this.prefs.getString("access_token", null);
    }

    public void saveTokens(String token, long expiresin, String refresh) {
        // Each call takes a fresh editor; apply updates memory at once and writes to disk in the
        // background.
        this.editor = this.prefs.edit();
        this.editor.putString("access_token", token);
        this.editor.putLong("expires_in", expiresin);
        this.editor.putString("refresh_token", refresh);
        this.editor.apply();
    }
}
