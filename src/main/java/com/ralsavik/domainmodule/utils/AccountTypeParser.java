package com.ralsavik.domainmodule.utils;

import com.ralsavik.domainmodule.model.AccountType;

/**
 * This class can parse a string and find the {@link AccountType}.
 */
public class AccountTypeParser {

    /**
     * Static method to parse a string and return the account type.
     *
     * @param provider A string returned from api or characterized socialId.
     * @return {@link AccountType}
     */
    public static AccountType parseAccountType(String provider) {
        // provider must not be null. An empty string gives UNKNOWN.
        if (provider.length() == 0) {
            return AccountType.SOCIAL_TYPE_UNKNOWN;
        }
        if (provider.startsWith("f:")) {
            return AccountType.SOCIAL_TYPE_FACEBOOK;
        }
        if (provider.startsWith("i:")) {
            return AccountType.SOCIAL_TYPE_INSTAGRAM;
        }
        if (provider.startsWith("c:")) {
            return AccountType.SOCIAL_TYPE_CAS;
        }
        // Known prefixes are tested first. Any other value containing a colon is UNKNOWN, and a
        // value with no colon, such as "12345", is Twitter.
        if (provider.contains(":")) {
            return AccountType.SOCIAL_TYPE_UNKNOWN;
        }
        return AccountType.SOCIAL_TYPE_TWITTER;
    }
}
