/*
 * Carries a successful Instagram login on the default EventBus; only the token is kept, because
 * the constructor drops the user id and names it receives.
 */
package app.auth.instagram;

import org.greenrobot.eventbus.EventBus;

public class InstagramLoginEvent {

    private final String accessToken;

    public InstagramLoginEvent(String token,String userId, String userName, String fullName) {
        this.accessToken = token;
    }

    public static void post(String token, String userId, String userName, String fullName) {
        EventBus.getDefault().post(new InstagramLoginEvent(token, userId, userName, fullName));
    }

    public String getAccessToken() {
        return accessToken;
    }
}
