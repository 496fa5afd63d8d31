/*
 * Keeps two lists of TwitItem, one for the timeline and one for mentions. It also keeps the newest
 * timeline status id, mentions status id and mentions comment id. Each of these is persisted to
 * the private SharedPreferences file "TCViewer" as strings, with the lists serialized by Stdlib.
 * The constructor loads the three ids, and fetchData then loads the lists; the static fetchData
 * does both in that order. New items arrive through parseResponseList or parseXml, which put them
 * at the front, cap each list at 100, save it and take the ids from the first item.
 */
package com.ralsavik.TCLive.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.Utility.Stdlib;

import app.network.api.StringUtils;

import timber.log.Timber;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Status;

@SuppressWarnings ( {"SpellCheckingInspection", "WeakerAccess"})
public class TwitDataModel implements Serializable {
    // Selects which list and which ids an operation uses; every value other than kUpdateTimeline
    // means mentions.
    public enum Target {
        kUpdateTimeline,
        kUpdateMentions,
    }

    public ArrayList<TwitItem> mTimelineTwitItems;
    public ArrayList<TwitItem> mMentionsTwitItems;
    public String              mTimelineStatusId;
    public String              mMentionsStatusId;
    public String              mMentionsCommentId;
    // Transient, so it is left out of this object's Java serialization; getDefaults needs it set.
    private transient BaseApplication app; //for SharedPreference

    // The constructor reads the ids, and the instance fetchData then loads both lists.
    public static TwitDataModel fetchData(BaseApplication application) {
        TwitDataModel data = new TwitDataModel(application);
        data.fetchData();
        return data;
    }

    // Writes empty lists and "1" for all three ids in one commit. The setters then put the same
    // ids into the fields and commit each key again.
    public void cleanupData() {
        Timber.d(">>>>>>>>>>>>>>>>>>> CLEAN UP?");
        mTimelineTwitItems  = new ArrayList<TwitItem>();
        mMentionsTwitItems  = new ArrayList<TwitItem>();

        SharedPreferences.Editor editor = getDefaults().edit();
        editor.putString("TIMELINEITEMS", Stdlib.serializeObject(mTimelineTwitItems));
        editor.putString("MENTIONSITEMS", Stdlib.serializeObject(mMentionsTwitItems));
        editor.putString("TIMELINESTATUSID", "1");
        editor.putString("MENTIONSSTATUSID", "1");
        editor.putString("MENTIONSCOMMENTID", "1");
        editor.commit();

        setTimelineStatusId("1", true);
        setMentionsStatusId("1", true);
        setMentionsCommentId("1", true);
    }

    // Removes only the first item whose comment id matches, then saves that list. It returns false
    // and saves nothing when no item matches.
    public Boolean deleteItemWithCommentId(String commentId, Target target) {
        ArrayList<TwitItem> twitItems = getTwitItemsWithTarget(target);
        for (int i = 0; i < twitItems.size(); i++) {
            TwitItem item = twitItems.get(i);
            if (item.commentidstring.equals(commentId)) {
                twitItems.remove(i);
                saveDataWithTarget(target);
                return true;
            }
        }
        return false;
    }

    public Boolean deleteItemWithStatusId(String statusId,Target target) {
        ArrayList<TwitItem> twitItems = getTwitItemsWithTarget(target);
        for (int i = 0; i < twitItems.size(); i++) {
            TwitItem item = twitItems.get(i);
            if (item.idstring.equals(statusId)) {
                twitItems.remove(i);
                saveDataWithTarget(target);
                return true;
            }
        }
        return false;
    }

    // Checks the timeline first and the mentions only if nothing was removed there, so at most one
    // item is removed across both lists.
    public Boolean deleteItemsWithCommentId(String commentId) {
        Boolean isfound = deleteItemWithCommentId(commentId, Target.kUpdateTimeline);
        if (isfound) {
            return true;
        }
        return deleteItemWithCommentId(commentId, Target.kUpdateMentions);
    }

    // Same order as deleteItemsWithCommentId, matching on the status id instead.
    public Boolean deleteItemsWithStatusId(String statusId) {
        Boolean isfound = deleteItemWithStatusId(statusId,Target.kUpdateTimeline);
        if (isfound) {
            return true;
        }
        return deleteItemWithStatusId(statusId, Target.kUpdateMentions);
    }

    public SharedPreferences getDefaults() {
        return app.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
    }

    // Returns the first match in list order, or null when there is none.
    public TwitItem getItemWithCommentId(String commentId, Target target) {
        ArrayList<TwitItem> twitItems = getTwitItemsWithTarget(target);
        for (int i = 0; i < twitItems.size(); i++) {
            TwitItem item = twitItems.get(i);
            if (item.commentidstring.equals(commentId)) {
                return item;
            }
        }
        return null;
    }

    public TwitItem getItemWithStatusId(String statusId,Target target) {
        ArrayList<TwitItem> twitItems = getTwitItemsWithTarget(target);
        for (int i = 0; i < twitItems.size(); i++) {
            TwitItem item = twitItems.get(i);
            if (item.idstring.equals(statusId)) {
                return item;
            }
        }
        return null;
    }

    public String getMentionsCommentId() {
        return mMentionsCommentId;
    }

    public String getMentionsStatusId() {
        return mMentionsStatusId;
    }

    private static final long serialVersionUID = 1L;

    public String getTimelineStatusId() {
        return mTimelineStatusId;
    }

    // Returns the live list, not a copy, so callers that change it change the model; a null target
    // also yields the mentions list.
    public ArrayList<TwitItem> getTwitItemsWithTarget(Target target) {
        if (target == Target.kUpdateTimeline){
            return mTimelineTwitItems;
        }
        return mMentionsTwitItems;
    }

    // Walks the response from last to first and inserts each item at index 0, so new items keep
    // the response's order ahead of existing ones. Example: a response [C, B, A] onto [X] gives
    // [A, X], then [B, A, X], then [C, B, A, X].
    public int parseResponseList(ResponseList<Status> list, Target target) {
        int inserted = 0;
        ArrayList<TwitItem> twitItems = getTwitItemsWithTarget(target);

        for (int j = list.size() - 1; j >= 0; j--) {
            TwitItem item = TwitItem.parseFromTwitterStatus(list.get(j));
            // Items that failed to parse, or that lack both ids, are skipped. New ids are not
            // compared against items already in the list.
            if (item != null && ((item.idstring.length() > 0) || (item.commentidstring.length() > 0))) {
                twitItems.add(0, item);
                inserted++;

                // Trims from the end after each insert, so the oldest items drop once the list
                // passes 100; inserted still counts items trimmed this way.
                while (twitItems.size() > 100) {
                    twitItems.remove(twitItems.size() - 1);
                }
            }
        }

        if (inserted > 0) {
            saveDataWithTarget(target);
            Timber.d("Saved " + inserted + " items");
        }
        //Update status id
        if (inserted > 0) {
            // Index 0 holds the response's first status. The timeline always takes its status id,
            // while mentions update each id only when the item has one.
            TwitItem item = twitItems.get(0);
            if (target == Target.kUpdateTimeline) {
                setTimelineStatusId(item.idstring, true);
            } else {
                if (item.idstring.length() > 0) {
                    setMentionsStatusId(item.idstring, true);
                }
                if (item.commentidstring.length() > 0) {
                    setMentionsCommentId(item.commentidstring, true);
                }
            }
        }
        return inserted;
    }

    // Parses and persists by default.
    public int parseXml(String xml, Target target) {
        return parseXml(xml, target, true);
    }

    // Serializes and commits only the chosen list; commit writes synchronously.
    public void saveDataWithTarget(Target target) {
        Timber.d(">>> SAVED TARGET " + target);
        if (target == Target.kUpdateTimeline) {
            SharedPreferences.Editor editor = getDefaults().edit();
            editor.putString("TIMELINEITEMS", Stdlib.serializeObject(mTimelineTwitItems));
            editor.commit();
        }else{
            SharedPreferences.Editor editor = getDefaults().edit();
            editor.putString("MENTIONSITEMS", Stdlib. serializeObject(mMentionsTwitItems));
            editor.commit();
        }
    }

    // Persists all three ids in one commit, for callers that set them with save false.
    public void saveStatusIds() {
        Timber.d("DATA SAVE ALL");
        SharedPreferences.Editor editor = getDefaults().edit();
        editor.putString("TIMELINESTATUSID", mTimelineStatusId);
        editor.putString("MENTIONSSTATUSID", mMentionsStatusId);
        editor.putString("MENTIONSCOMMENTID", mMentionsCommentId);
        editor.commit();
    }

    // Always updates the field, and writes the key only when save is true.
    public void setMentionsCommentId(String mentionsCommentId, boolean save) {
        mMentionsCommentId = mentionsCommentId;
        Timber.d("Mentions Comment id is set to %" + mentionsCommentId);

        if (save) {
            Timber.d("DATA SAVE setMentionsCommentId");
            SharedPreferences.Editor editor  = getDefaults().edit();
            editor.putString("MENTIONSCOMMENTID", mMentionsCommentId);
            editor.commit();
        }
    }

    public void setMentionsStatusId(String mentionsStatusId,boolean save) {
        mMentionsStatusId = mentionsStatusId;
        Timber.d( "Mentions Status id is set to %" + mentionsStatusId);

        if (save) {
            Timber.d("DATA SAVE setMentionsStatusId");
            SharedPreferences.Editor editor  = getDefaults().edit();
            editor.putString("MENTIONSSTATUSID", mMentionsStatusId);
            editor.commit();
        }
    }

    public void setTimelineStatusId(String timelineStatusId,boolean save) {
        mTimelineStatusId = timelineStatusId;
        Timber.d("Timeline Status id is set to %" + timelineStatusId);
        if (save) {
            Timber.d("DATA SAVE setTimelineStatusId");
            SharedPreferences.Editor editor  = getDefaults().edit();
            editor.putString("TIMELINESTATUSID", mTimelineStatusId);
            editor.commit();
        }
    }

    // Ids fall back to "1" when no key is stored. The lists start empty until fetchData loads
    // them.
    public TwitDataModel(BaseApplication application) {
        app                = application;
        mTimelineTwitItems = new ArrayList<>();
        mTimelineStatusId  = "";
        mMentionsStatusId  = "";
        mMentionsCommentId = "";
        mMentionsTwitItems = new ArrayList<>();

        mTimelineStatusId  = getDefaults().getString("TIMELINESTATUSID", "1");
        mMentionsStatusId  = getDefaults().getString("MENTIONSSTATUSID", "1");
        mMentionsCommentId = getDefaults().getString("MENTIONSCOMMENTID", "1");
    }

    // Splits the XML at each <status> tag, keeps the text up to the first </status>, and parses
    // each chunk with TwitItem.parseFromXml, dropping items that have neither id. New items come
    // first, followed by old items whose comment id is not among the new ones. The merged list is
    // capped at 100 and replaces the list's contents.
    public int parseXml(String xml, Target target, boolean save) {
        //Rx convert
        /*
        exist was previous items, it would keep it, and fill up the rest
        we can only do limit 100
         */
        Observable<String>    twItemObservable = Observable.fromArray(xml.split("<status>"));
        Observable<TwitItem>    parsedTwitItems = twItemObservable.map(statusString -> {
                    // indexOf must be above 0. So the text before the first <status>, or a chunk
                    // with no closing tag, maps to an empty string and is filtered out.
                    if (statusString.indexOf("</status>") > 0) {
                        String[] parts = statusString.split("</status>");
                        if (parts.length > 0) {
                            return parts[0];
                        }
                    }
                    return "";
                })
                .filter(statusString -> statusString.length() > 0)
                .map(TwitItem::parseFromXml)
                .filter(twitItem -> {return (!StringUtils.isEmpty(twitItem.idstring) || !StringUtils.isEmpty(twitItem.commentidstring));});
        // parsedTwitItems is a cold Observable, so this blocking pass parses the XML here and
        // again when concat subscribes below; both passes run on the calling thread.
        List<String> commentIds = parsedTwitItems.map(twitItem -> twitItem.commentidstring)
                .toList().blockingGet();

        int items_size = commentIds.size();
        // With no new items, the list, the ids and the preferences are left untouched.
        if (items_size != 0){
            ArrayList<TwitItem> twitItemArrayList = getTwitItemsWithTarget(target);

            Observable<TwitItem> oldTwitItems = Observable.fromIterable(twitItemArrayList).filter((twitItem -> {
                return commentIds.contains(twitItem.commentidstring) == false;
            } ));

            // concat emits all new items before any old ones, so take(100) drops old items first.
            // Example: 30 new items and 90 kept old items give the 30 new ones plus the first 70
            // old ones.
            Observable<TwitItem> combined = Observable.concat(parsedTwitItems,oldTwitItems).take(100);

            List<TwitItem> sortedArray = combined.toList().blockingGet();

            twitItemArrayList.clear();
            twitItemArrayList.addAll(sortedArray);

            if (save) {
                saveDataWithTarget(target);
            }

            //Update status id
            TwitItem item = twitItemArrayList.get(0);
            // Index 0 is the first new item. The save flag is passed on, so with save false the
            // ids change only in memory.
            if (target == Target.kUpdateTimeline) {
                setTimelineStatusId(item.idstring, save);
            }else{
                if (item.idstring.length() > 0) {
                    setMentionsStatusId(item.idstring, save);
                }

                if (item.commentidstring.length() > 0) {
                    setMentionsCommentId(item.commentidstring, save);
                }
            }
        }
        Timber.d("%d loaded, %d items added, for %d %d" + xml.length() + items_size);
        // Equals the number of new items kept, since they lead the capped list.
        return Math.min(items_size, 100);
    }

    // A missing or empty string, or one that Stdlib.unserializeString turns into null, gives an
    // empty list, so both fields are non-null afterwards.
    public void fetchData() {
        String data = getDefaults().getString("TIMELINEITEMS", "");
        if ((data == null) || (data.length() == 0)) {
            mTimelineTwitItems = new ArrayList<>();
        } else {
            mTimelineTwitItems = (ArrayList<TwitItem>) Stdlib.unserializeString(data);
            if (mTimelineTwitItems == null) {
                mTimelineTwitItems = new ArrayList<>();
            }
        }
        Timber.d(">>> LOAD TARGET ITEMS " + mTimelineTwitItems.size());

        data = getDefaults().getString("MENTIONSITEMS", "");
        if ((data == null) || (data.length() == 0)) {
            mMentionsTwitItems = new ArrayList<>();
        } else {
            mMentionsTwitItems = (ArrayList<TwitItem>) Stdlib.unserializeString(data);
            if (mMentionsTwitItems == null) {
                mMentionsTwitItems = new ArrayList<>();
            }
        }

        Timber.d(">>> LOAD TARGET ITEMS " + mMentionsTwitItems.size());
    }
}
