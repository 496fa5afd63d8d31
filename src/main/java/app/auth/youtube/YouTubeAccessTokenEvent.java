package app.auth.youtube;

import org.greenrobot.eventbus.EventBus;

public class YouTubeAccessTokenEvent {

    private final String errorMessage;

    public YouTubeAccessTokenEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Posted on the default EventBus when the YouTube web login fails; subscribers get the error
     * description through getMessage().
     */
    public static void post(String errorMessage) {
        EventBus.getDefault().post(new YouTubeAccessTokenEvent(errorMessage));
    }

    public String getMessage() {
        return errorMessage;
    }
}
