package app.auth.instagram;

import org.greenrobot.eventbus.EventBus;

public class InstagramAccessTokenEvent {

    private final String errorMessage;

    public InstagramAccessTokenEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Posted on the default EventBus when the Instagram web login fails; subscribers get the
     * error description through getMessage().
     */
    public static void postError(String errorMessage) {
        EventBus.getDefault().post(new InstagramAccessTokenEvent(errorMessage));
    }

    public String getMessage() {
        return errorMessage;
    }
}
