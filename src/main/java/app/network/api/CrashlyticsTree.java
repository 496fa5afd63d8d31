/*
 * Timber tree that forwards warnings, errors and asserts to Firebase Crashlytics, recording errors
 * as exceptions and the others as log lines.
 */
package app.network.api;

import timber.log.Timber;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsTree extends Timber.Tree {
    // Errors are recorded as exceptions, other loggable messages as plain log lines
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.ERROR) {
            // Without a throwable, an Exception wrapping the message is created, so the error is
            // still recorded as an exception.
            Throwable throwable = t == null ? new Exception(message) : t;
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } else {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Timber drops other priorities before calling log, so ASSERT and WARN take the plain-log
        // branch.
        return priority == Log.WARN || priority == Log.ERROR || priority == Log.ASSERT;
    }
}
