/*
 * Receives the text the user confirmed in the input dialog of DialogUtils.
 */
package com.ralsavik.domainmodule.utils;

public interface InputCallback {
    void onInput(String input);
}
