package com.ralsavik.domainmodule.utils;

/**
 * This is interface of the language provider.
 */
public interface LanguageProvider {
    /**
     * Return the currently using language code
     *
     * @return String of the language code using currently.
     */
    String getLanguageCode();
}
