/*
 * Plain record of one user's data as read from JSON: Gson fills each field from the JSON key named
 * in its @SerializedName annotation, so a field can be renamed freely but editing the annotation
 * changes which key it reads. The fields are boxed types, so a key missing from the response
 * leaves the field null rather than 0 or false. Equality and hashing look only at userId, so two
 * instances for the same user match however much their other fields differ.
 */
package com.ralsavik.domainmodule.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object representing rest's user information.
 */
public class UserInfo {
    /**
     * Several JSON keys differ from the field names, such as "desc" feeding description and
     * "cancollabo" feeding canSolreza, so search by key when matching a response.
     */
    @SerializedName("image")
    private String image;
    @SerializedName("lastmovieid")
    private String lastMovieId;
    @SerializedName("verylastmovieid")
    private String veryLastMovieId;
    @SerializedName("name")
    private String name;
    @SerializedName("mp")
    private Integer mp;
    @SerializedName("level")
    private String level;
    @SerializedName("tags")
    private String tags;
    @SerializedName("stargrade")
    private Integer starGrade;
    @SerializedName("desc")
    private String description;
    @SerializedName("usertype")
    private Integer userType;
    @SerializedName("screenname")
    private String screenName;
    @SerializedName("userid")
    private String userId;
    @SerializedName("socialid")
    private String socialId;
    @SerializedName("disporder")
    private Long dispOrder;
    @SerializedName("acceptgift")
    private Boolean acceptGift;
    @SerializedName("isgiftenabled")
    private Boolean giftEnabled;
    @SerializedName("isofficial")
    private Boolean official;
    @SerializedName("depth")
    private Integer depth;
    @SerializedName("isSubscribed")
    private Boolean subscribed;
    @SerializedName("fanstatus")
    private Integer fanStatus;
    @SerializedName("notificationcount")
    private Integer notificationCount;
    @SerializedName("cancollabo")
    private Boolean canSolreza;
    @SerializedName("collaborest")
    private Integer solrezaRest;
    @SerializedName("collaboreststr")
    private String solrezaRestStr;
    @SerializedName("collaboaudiomode")
    private Boolean solrezaAudioMode;
    @SerializedName("collabowidth")
    private Integer solrezaWidth;
    @SerializedName("collaboheight")
    private Integer solrezaHeight;
    @SerializedName("isSupporting")
    private Boolean supporting;
    @SerializedName("mybacknotification")
    private Boolean myBackNotification;
    @SerializedName("mybacktotal")
    private Integer myBackTotal;
    @SerializedName("mybackrank")
    private Integer myBackRank;
    @SerializedName("mybackfanstatus")
    private Integer myBackFanStatus;
    @SerializedName("islive")
    private Boolean live;
    @SerializedName("mybackpoint")
    private Integer myBackPoint;
    @SerializedName("mybacktotalpoint")
    private Integer myBackTotalPoint;

    /**
     * Only userId decides equality: two records with the same userId but different names are
     * equal, and two records with null userId are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means an instance of a subclass never equals a plain UserInfo, even
        // with the same userId.
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        return userId != null ? userId.equals(userInfo.userId) : userInfo.userId == null;

    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, with 0 for a null userId, so equal records always
        // give the same hash.
        return userId != null ? userId.hashCode() : 0;
    }
}
