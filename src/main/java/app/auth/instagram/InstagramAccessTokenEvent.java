package app.auth.instagram;

import org.greenrobot.eventbus.EventBus;

public class InstagramAccessTokenEvent {

    private final String accessToken;

    public InstagramAccessTokenEvent(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Posted on the default EventBus; subscribers get the token through getAccessToken().
     */
    public static void post(String accessToken) {
        EventBus.getDefault().post(new InstagramAccessTokenEvent(accessToken));
    }

    public String getAccessToken() {
        return accessToken;
    }
}
