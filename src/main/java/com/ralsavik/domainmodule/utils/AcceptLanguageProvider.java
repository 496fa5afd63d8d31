package com.ralsavik.domainmodule.utils;

import java.util.Locale;

/**
 * Gives the value of the Accept-language header that the API requests send.
 */
public class AcceptLanguageProvider {
    public String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
