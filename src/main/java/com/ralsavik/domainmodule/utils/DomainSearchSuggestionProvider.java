/*
 * Content provider for recent search suggestions under a fixed authority, storing only the query
 * text of each search.
 */
package com.ralsavik.domainmodule.utils;

import android.content.SearchRecentSuggestionsProvider;

public class DomainSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    private static final String AUTHORITY = "com.ralsavik.TCLive.DomainSearchSuggestionProvider";

    /**
     * Get the authority.
     *
     * @return A String of authority.
     */
    public static String getAuthority() {
        return AUTHORITY;
    }

    public DomainSearchSuggestionProvider() {
        // DATABASE_MODE_QUERIES records the query text alone. Code that saves suggestions must use
        // the same authority and mode as this provider.
        setupSuggestions(getAuthority(), DATABASE_MODE_QUERIES);
    }

}
