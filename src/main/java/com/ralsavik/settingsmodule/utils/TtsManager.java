/*
 * Process-wide singleton that owns one TextToSpeech engine. setContext must run before init,
 * because the engine is built from the stored context. init releases any existing engine, starts a
 * new one and returns a Bolts Task. onInit completes that task with TRUE once a usable locale is
 * set, or with an error. shutdown stops and releases the engine.
 */
package com.ralsavik.settingsmodule.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import bolts.Task;

import app.network.api.CommonUtils;

import java.util.Locale;

public class TtsManager {

    /**
     * Created eagerly when the class loads.
     */
    private static TtsManager INSTANCE = new TtsManager();

    private TextToSpeech tts = null;
    private Context context = null;

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context the engine is created with; set once from the settings graph.
     */
    public void setContext(Context context) {
        // Keeping the application context stops the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
    }

    //
    // private
    //

    private void onInit(Task.TaskCompletionSource local, int status) {
        // The tts check covers shutdown having cleared the engine before this callback arrives.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            Locale locale = new Locale(CommonUtils.getLanguageCode());
            // Values below LANG_AVAILABLE mean the language is missing or unsupported.
            if (tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) {
                // Portuguese falls back to English when the engine lacks it
                if (CommonUtils.getLanguageCode().equals("pt")) {
                    locale = new Locale("en");
                }
                // For languages other than pt this repeats the same check, which fails again, so
                // the task ends in an error.
                if (tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) {
                    local.setError(new Exception("Error SetLocale"));
                    return;
                }
            }
            tts.setLanguage(locale);
            local.setResult(Boolean.TRUE);
        } else {
            local.setError(new Exception("Error Init"));
        }
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        tts = null;
    }

    public Task<Boolean> init() {
        final Task.TaskCompletionSource local = Task.create();
        if (tts != null) {
            shutdown();
        }
        // The listener captures this call's completion source, so the returned task is completed
        // by this engine's init callback.
        tts = new TextToSpeech(this.context, status -> onInit(local, status));
        return (Task<Boolean>) local.getTask();
    }
}
