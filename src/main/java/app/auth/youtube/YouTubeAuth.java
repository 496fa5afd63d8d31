/*
 * Exchanges a Google OAuth authorization code for YouTube tokens. The constructor loads any saved
 * access token from YouTubePreferences and sets the redirect URI. requestAccessToken then posts
 * the URL-encoded form to the token endpoint on a new thread, parses the JSON reply, stores the
 * tokens and posts a YouTubeLoginEvent. The caller receives the outcome only through the default
 * EventBus.
 */
package app.auth.youtube;

import timber.log.Timber;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class YouTubeAuth {

    private String clientId;
    private String clientSecret;

    /**
     * Static and read by requestAccessToken, so the URI set by the most recently constructed
     * instance is the one sent with every exchange, whichever instance makes it.
     */
    public static String redirectUri = "";

    private String accessToken;

    private YouTubePreferences preferences;

    public YouTubeAuth(Context context, String clientId, String clientSecret, String redirectUri) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.preferences = new YouTubePreferences(context);
        this.accessToken = preferences.getAccessToken();
        this.redirectUri = redirectUri;
    }

    /**
     * Joins all response lines without separators, closes the stream even if reading throws, and
     * returns an empty string for a null stream.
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


    public void requestAccessToken(final String code) {
        new Thread() {
            @Override
            public void run() {
                Timber.i("Getting access token from code");
                try {
                    URL url = new URL("https://accounts.google.com/o/oauth2/token");
                    Timber.i("Opening Token URL " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write("client_id=" + URLEncoder.encode(clientId, "UTF-8")
                            + "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8")
                            + "&grant_type=authorization_code"
                            + "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8")
                            + "&code=" + URLEncoder.encode(code, "UTF-8"));
                    writer.flush();

                    // An HTTP error status makes getInputStream throw, sending the flow to the
                    // catch block.
                    String response = readStream(urlConnection.getInputStream());
                    Timber.i("response received");
                    JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();
                    accessToken = jsonObj.getString("access_token");
                    Timber.i("Got access token");
                    long expiresIn = jsonObj.getLong("expires_in");
                    // id_token and token_type are read but not stored; getString throws on an
                    // absent key, so a reply lacking either is treated as a failure and nothing is
                    // saved.
                    String idToken = jsonObj.getString("id_token");
                    // A reply without refresh_token stores and posts an empty string rather than
                    // null.
                    String refreshToken = (jsonObj.has("refresh_token")) ? jsonObj.getString("refresh_token") : "";
                    String tokenType = jsonObj.getString("token_type");
                    preferences.saveTokens(accessToken, expiresIn, refreshToken);
                    YouTubeLoginEvent.post(accessToken, expiresIn, refreshToken);
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage() + "");
                }
            }
        }.start();
    }
}
