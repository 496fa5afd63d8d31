package app.auth.youtube;

import org.greenrobot.eventbus.EventBus;

public class YouTubeAccessTokenEvent {

    private final String accessToken;

    public YouTubeAccessTokenEvent(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Posted on the default EventBus when the YouTube web login fails; subscribers get the error
     * description through getMessage().
     */
    public static void post(String accessToken) {
        EventBus.getDefault().post(new YouTubeAccessTokenEvent(accessToken));
    }

    public String getMessage() {
        return accessToken;
    }
}
