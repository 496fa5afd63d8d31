/*
 * Holds one timeline or mentions entry as string fields plus a creation date, and is Serializable
 * so TwitDataModel can store lists of them as strings. An item is built either from a twitter4j
 * Status or from the text of one XML status element. Items from a Status carry only a status id,
 * while items from XML may carry a status id, a comment id or both.
 */
package com.ralsavik.TCLive.Model;

import android.text.TextUtils;

import com.ralsavik.Utility.Stdlib;

import timber.log.Timber;
import java.io.Serializable;
import java.util.Date;

import twitter4j.Status;
import twitter4j.User;

@SuppressWarnings ( {"SpellCheckingInspection", "WeakerAccess"})
public class TwitItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String commentidstring;
    public Date   createdate;
    public String idstring;
    public String imagestring;
    public String isfollowing;
    public String isprotected;
    public String name;
    public String premier="";
    public String screenname;
    public String textstring;
    public String useridname;

    // Returns null unless the status has a positive id and a user. The id becomes a decimal
    // string, the text and name are HTML-encoded, useridname is the lowercased screen name, and
    // isprotected is "true" or empty.
    static public TwitItem parseFromTwitterStatus(Status twitterStatus) {
        TwitItem item = null;
        User user = twitterStatus.getUser();
        if ((twitterStatus != null) && (twitterStatus.getId() > 0) && (user != null)) {
            item                = new TwitItem();
            item.idstring       = twitterStatus.getId() + "";
            item.commentidstring = "";
            item.createdate     = twitterStatus.getCreatedAt();
            item.textstring     = TextUtils.htmlEncode(twitterStatus.getText());
            item.screenname     = user.getScreenName();
            item.useridname     = item.screenname.toLowerCase();
            item.name           = TextUtils.htmlEncode(user.getName());
            item.imagestring    = user.getProfileImageURL().toString();
            item.isprotected    = "";
            if (user.isProtected()) {
                item.isprotected = "true";
            }

            item.isfollowing = "";
            item.premier = "";
        }
        return item;
    }

    // Each field is the first non-greedy match of its tag found by Stdlib.stringByMatching. The
    // status id, comment id and premier fall back to empty strings when absent, while the other
    // fields keep whatever Stdlib returns.
    static public TwitItem parseFromXml(String xml) {
        TwitItem item = new TwitItem();

        item.idstring = Stdlib.stringByMatching(xml, "<id>(.*?)</id>");
        if (item.idstring == null) {
            item.idstring = "";
        }

        item.commentidstring = Stdlib.stringByMatching(xml, "<commentid>(.*?)</commentid>");
        if (item.commentidstring == null) {
            item.commentidstring = "";
        }

        item.createdate = Stdlib.getDateFromString(Stdlib.stringByMatching(xml, "<created_at>(.*?)</created_at>"));

        item.textstring = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<text>(.*?)</text>"));
        item.screenname = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<screen_name>(.*?)</screen_name>"));
        item.useridname = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<userid_name>(.*?)</userid_name>"));
        item.name = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<name>(.*?)</name>"));
        item.imagestring = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<profile_image_url>(.*?)</profile_image_url>"));
        item.isprotected = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<protected>(.*?)</protected>"));
        item.isfollowing = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<following>(.*?)</following>"));
        item.premier = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<premier>(.*?)</premier>"));
        if (item.premier == null) {
            item.premier = "";
        }
        Timber.d("got Status id =%@= -%@-" + item.idstring + item.textstring + " " + item.premier);

        return item;
    }

    // Returns the status id only when Stdlib.getAccountType gives 0 for useridname, and an empty
    // string otherwise.
    public String getIdStringForJavascript() {
        int account_type = Stdlib.getAccountType(useridname);
        if (account_type == 0) {
            return idstring;
        } else {
            return "";
        }
    }
}
