package app.network.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsTree extends h.a.a.b {
    // Errors are recorded as exceptions, other loggable messages as plain log lines
    @Override
    protected void l(int priority, String tag, String message, Throwable t) {
        if (priority == Log.ERROR) {
            Throwable throwable = t == null ? new Exception(message) : t;
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } else {
            FirebaseCrashlytics.getInstance().c(message);
        }
    }

    @Override
    protected boolean k(String tag, int priority) {
        return priority == Log.WARN || priority == Log.ERROR || priority == Log.ASSERT;
    }
}
