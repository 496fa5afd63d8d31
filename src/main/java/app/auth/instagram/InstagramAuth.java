/*
 * Exchanges an Instagram OAuth authorization code for an access token and keeps the signed-in
 * user. The constructor loads any saved token through InstagramPreferences. authorize picks the
 * redirect URI and calls requestAccessToken, which posts the code to the token endpoint on a new
 * thread, parses the JSON reply, saves the token and user fields, and then posts an
 * InstagramLoginEvent. Results therefore arrive later on the default EventBus, never as a return
 * value of authorize.
 */
package app.auth.instagram;

import timber.log.Timber;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramAuth {

    private String clientId;
    private String clientSecret;

    /**
     * Static, so every constructor call overwrites the one value shared by all instances; the
     * token request does not read it and sends the URI chosen in authorize instead.
     */
    public static String redirectUri = "";

    /**
     * Starts as the saved token, or null when none is stored, and is replaced on the token thread
     * once the exchange succeeds.
     */
    private String accessToken;

    private InstagramPreferences preferences;

    public InstagramAuth(Context context, String clientId, String clientSecret, String redirectUri) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.preferences = new InstagramPreferences(context);
        this.accessToken = preferences.getAccessToken();
        this.redirectUri = redirectUri;

        String oauthurl = "https://api.instagram.com/oauth/access_token" + "?client_id=" + clientId
                + "&client_secret=" + clientSecret + "&redirect_uri=" + this.redirectUri + "&grant_type=authorization_code";
        String authurl = "https://api.instagram.com/oauth/authorize/" + "?client_id=" + clientId
                + "&redirect_uri=" + this.redirectUri + "&response_type=code&display=touch";
    }

    /**
     * Reads the whole response as text, dropping line breaks between lines, and closes the stream
     * in the finally block even when reading fails; a null stream yields an empty string.
     */
    private String readStream(InputStream is) throws IOException {
        String data = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } finally {
                is.close();
            }
            data = sb.toString();
        }
        return data;
    }

    /**
     * isLink selects the redirect URI sent with the code; OAuth requires it to match the one used
     * when the code was issued.
     */
    public void authorize(String code, boolean isLink) {
        if (isLink) {
            requestAccessToken(code, "http://videohost.example/authinstagram.php?link");
        } else {
            requestAccessToken(code, "http://videohost.example/authinstagram.php");
        }
    }

    private void requestAccessToken(final String code, final String redirectUrl) {
        new Thread() {
            @Override
            public void run() {
                Timber.i("Getting access token");
                try {
                    URL url = new URL("https://api.instagram.com/oauth/access_token");
                    Timber.i("Opening Token URL " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write("client_id=" + clientId + "&client_secret=" + clientSecret + "&grant_type=authorization_code&redirect_uri=" + redirectUrl + "&code=" + code);
                    writer.flush();

                    // getInputStream throws for an HTTP error status, so a rejected code ends up
                    // in the catch block below.
                    String response = readStream(urlConnection.getInputStream());
                    Timber.i("response received");
                    JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();
                    accessToken = jsonObj.getString("access_token");
                    Timber.i("Got access token");
                    String id = jsonObj.getJSONObject("user").getString("id");
                    String user = jsonObj.getJSONObject("user").getString("username");
                    String name = jsonObj.getJSONObject("user").getString("full_name");
                    // Saving comes before posting, so a subscriber that reads InstagramPreferences
                    // on the event already sees the new token.
                    preferences.saveUser(accessToken, id, user, name);
                    InstagramLoginEvent.post(accessToken, id, user, name);
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage() + "");
                }
            }
        }.start();
    }
}
