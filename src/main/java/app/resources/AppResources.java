package app.resources;

import com.ralsavik.TCLive.R;

/**
 * Resource ids read by the settings code.
 */
public final class AppResources {

    public static final int moiMessageDefault = R.string.now_start_live_casting_message;

    private AppResources() {
    }
}
