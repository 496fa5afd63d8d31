/*
 * Carries the tokens from a successful YouTube code exchange to default EventBus subscribers.
 */
package app.auth.youtube;

import org.greenrobot.eventbus.EventBus;

public class YouTubeLoginEvent {

    private final String accessToken;
    /**
     * Token lifetime as the endpoint's expires_in field gives it, which OAuth 2.0 defines in
     * seconds.
     */
    private final long expiresIn;
    /**
     * Empty string when the token reply had no refresh_token.
     */
    private final String refreshToken;

    public YouTubeLoginEvent(String token, long expiresIn, String refreshToken) {
        this.accessToken = token;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    public static void post(String token, long expiresIn, String refreshToken) {
        EventBus.getDefault().post(new YouTubeLoginEvent(token, expiresIn, refreshToken));
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
