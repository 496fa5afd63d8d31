/*
 * Lists the social login providers, each with a fixed numeric id that Account stores in
 * socialType. fromId and fromLinkedAccount turn ids and provider names back into constants and
 * fall back to SOCIAL_TYPE_UNKNOWN.
 */
package com.ralsavik.domainmodule.model;

public enum AccountType {

    SOCIAL_TYPE_TWITTER(1),
    SOCIAL_TYPE_FACEBOOK(2),
    SOCIAL_TYPE_CAS(3),
    SOCIAL_TYPE_INSTAGRAM(4),
    SOCIAL_TYPE_YOUTUBE(5),
    SOCIAL_TYPE_UNKNOWN(9),
    ;

    private final int id;

    AccountType(int id) {
        this.id = id;
    }

    /**
     * Any id not listed, such as 0 or 6, returns SOCIAL_TYPE_UNKNOWN, the same as 9.
     */
    public static AccountType fromId(int id) {
        switch (id) {
            case 1:
                return SOCIAL_TYPE_TWITTER;
            case 2:
                return SOCIAL_TYPE_FACEBOOK;
            case 3:
                return SOCIAL_TYPE_CAS;
            case 4:
                return SOCIAL_TYPE_INSTAGRAM;
            case 5:
                return SOCIAL_TYPE_YOUTUBE;
            case 9:
                return SOCIAL_TYPE_UNKNOWN;
            default:
                return SOCIAL_TYPE_UNKNOWN;
        }
    }

    /**
     * Matches lowercase names exactly, so Facebook in capitals returns unknown, and no string maps
     * to SOCIAL_TYPE_CAS. The type must be non-null, since a switch on a null String throws
     * NullPointerException.
     */
    public static AccountType fromLinkedAccount(LinkedAccount account) {
        switch (account.getType()) {
            case "facebook":
                return SOCIAL_TYPE_FACEBOOK;
            case "twitter":
                return SOCIAL_TYPE_TWITTER;
            case "instagram":
                return SOCIAL_TYPE_INSTAGRAM;
            case "youtube":
                return SOCIAL_TYPE_YOUTUBE;
            default:
                return SOCIAL_TYPE_UNKNOWN;
        }
    }

    public int getId() {
        return id;
    }

}
