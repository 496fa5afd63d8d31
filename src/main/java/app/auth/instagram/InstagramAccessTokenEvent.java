package app.auth.instagram;

import org.greenrobot.eventbus.EventBus;

public class InstagramAccessTokenEvent {

    private final String accessToken;

    public InstagramAccessTokenEvent(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Posted on the default EventBus when the Instagram web login fails; subscribers get the
     * error description through getMessage().
     */
    public static void postError(String accessToken) {
        EventBus.getDefault().post(new InstagramAccessTokenEvent(accessToken));
    }

    public String getMessage() {
        return accessToken;
    }
}
