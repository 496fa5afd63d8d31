/*
 * Maps the three-letter ISO language of the default locale to one of five two-letter codes. A
 * Japanese locale gives "jpn" and then "ja", while French ("fra") falls through to "en".
 */
package com.ralsavik.domainmodule.utils;

import java.util.Locale;

public class DefaultLanguageProvider implements LanguageProvider {
    @Override
    public String getLanguageCode() {
        final String iso3Language = getIso3Language();
        if ("jpn".equals(iso3Language)) {
            return "ja";
        }

        if ("por".equals(iso3Language)) {
            return "pt";
        }

        if ("kor".equals(iso3Language)) {
            return "ko";
        }

        if ("spa".equals(iso3Language)) {
            return "es";
        }

        return "en";
    }

    /**
     * Kept apart from the mapping, so a subclass in this package can override it and feed in a
     * fixed language.
     */
    String getIso3Language() {
        return Locale.getDefault().getISO3Language();
    }
}
