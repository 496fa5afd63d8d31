/*
 * Contract for registering a Completion callback and for cancelling.
 */
package com.ralsavik.settingsmodule.utils;

public interface CompletionNotifier {

    interface Completion {
        void onLoaded();
    }

    void setCompletion(Completion completion);

    void cancel();

}
