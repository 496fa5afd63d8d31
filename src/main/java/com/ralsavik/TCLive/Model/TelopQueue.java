/*
 * Holds tab-separated item records and shows them one at a time as sliding overlay views. enqueue
 * starts a chain through showNext, which takes the head record and hands it to processItem;
 * processItem parses the fields and either skips to the next record or builds a view through
 * showTelop. showTelop schedules two delayed tasks: after the view's duration it advances the
 * chain and animates the old view out, and after minDuration it recycles the view. The queue list
 * and the displaying flag are shared by all these steps.
 */
package com.ralsavik.TCLive.Model;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.OverlayViewController;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.SlidingItemView;
import com.ralsavik.Utility.Stdlib;

import e.b.d.f.item.Item;
import timber.log.Timber;
import java.util.ArrayList;
import java.util.List;

public class TelopQueue {
    private final BaseApplication app;
    private final OverlayViewController overlayController;
    private final ViewGroup container;
    private final TCAnimationManager animationManager;

    /**
     * When false, records whose field 11 equals the app's social id are skipped, and frame records
     * post showHideFrameButton to the main looper.
     */
    public boolean showOwnComments;

    public TelopQueue(OverlayViewController vc, BaseApplication app, ViewGroup container, TCAnimationManager am) {
        this.app = app;
        this.overlayController = vc;
        this.container = container;
        this.animationManager = am;
    }

    /**
     * Pending records in arrival order; showNext removes the head when it takes it.
     */
    private final List<String> queue = new ArrayList<>();
    /**
     * Set when showNext takes a record and cleared when it finds the queue empty; enqueue reads it
     * so a second chain is not started.
     */
    private boolean displaying = false;

    // The more items are waiting, the shorter the base duration (7s down to 1s); never below minDuration.
    private float computeDuration(float minDuration) {
        float duration = 7.0f;
        // The size is read after showNext has already removed the current record. With 3 waiting,
        // 7 - 3 = 4; with 8 waiting, -1 clamps to 1; with minDuration 5 and 4 waiting, the base of
        // 3 yields 5.
        if (getQueueSize() > 0) {
            duration = 7.0f - getQueueSize() * 1;
            if (duration < 1) {
                duration = 1;
            }
        }
        return (duration < minDuration) ? minDuration : duration;
    }


    /**
     * Runs when the view's display duration elapses and passes the finished view on, so the next
     * record starts before the old view animates out.
     */
    private void onDisplayFinished(SlidingItemView itemView,ItemCallback itemCallback) {
        showNext(itemView,itemCallback);
    }

    /**
     * Runs after minDuration and recycles the view.
     */
    private void onHideTimer(SlidingItemView itemView) {
        removeTelop(itemView);
    }


    private int getQueueSize() {
        return queue.size();
    }

    private void removeTelop(SlidingItemView itemView) {
        itemView.recycle();
    }

    /**
     * Advances the chain one record, carrying the same callback along.
     */
    private void showNext(SlidingItemView itemView, ItemCallback itemCallback) {
        if (queue.size() > 0) {
            this.displaying = true;
            String item = this.queue.get(0);
            this.queue.remove(0);
            processItem(item,itemCallback);
            Timber.d("ITEM DISPLAY %b %d", this.displaying, this.queue.size());
        } else {
            this.displaying = false;
        }
        // Skipped records pass null here, since no view was created for them.
        if (itemView != null) {
            itemView.animateOut(container,Boolean.FALSE);
        }

    }


    /**
     * Creates a new view for each record; nothing else keeps a reference to it apart from the two
     * delayed tasks.
     */
    private void showTelop(String itemImageUrl, String comment, String userImageUrl,String screenName,float minDuration,ItemCallback itemCallback) {

        SlidingItemView itemView;
        itemView = new SlidingItemView(overlayController,app);

        int frame = (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?R.id.LandscapeCommentFrame:R.id.TelopBarRelativeLayout;

        // bindAndAdd returns the display time in seconds, which is converted to milliseconds
        // below.
        float duration = itemView.bindAndAdd(itemImageUrl,comment,userImageUrl,screenName,minDuration,container,frame,true);

        // A Handler built without a Looper binds to the calling thread's Looper, so both callbacks
        // run on that thread.
        new Handler().postDelayed(() -> onDisplayFinished(itemView,itemCallback), (int) (duration * 1000.0F));
        new Handler().postDelayed(() -> onHideTimer(itemView), (int) (minDuration * 1000.0F));

    }


    /**
     * Reads fields by index: 1 image, 2 message, 3 user image, 4 screen name, 6 type, 8 command, 9
     * show flag, 10 uid, 11 soid, 12 toid, 13 uname, 14 minimum duration and 15 item name. A
     * record with five or fewer fields is skipped.
     */
    private void processItem(String comment, ItemCallback itemCallback) {
        String parts[] = comment.split("\t");
        String itemImageUrl;
        String message;
        String userImageUrl;
        String screenName;
        float minDuration;
        String uid;
        String soid;
        String toid;
        String uname;
        String itemname;
        if (parts.length > 4) {
            int showItem = 0;
            // With ten or more fields, field 9 decides; a value that fails to parse leaves 0, so
            // the record is skipped. Shorter records are shown.
            if (parts.length > 9) {
                try {
                    showItem = Integer.parseInt(parts[9]);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }else{
                showItem = 1;
            }

            if (showItem == 0) {
                // Passes the callback on, so the item taken next in this chain still reports to
                // onItemReady. A run of skipped items recurses one level per item.
                showNext(null,itemCallback);
                return;
            }
            itemImageUrl = parts[1];
            message = Stdlib.getDecodedString(parts[2]);
            userImageUrl = parts[3];
            screenName = Stdlib.getDecodedString(parts[4]);

            minDuration = 1.0f;
            if (parts.length > 14) {
                try {

                    minDuration = Float.parseFloat(parts[14]);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            // For example, field 14 of "2.5" with two records waiting gives a base of 5, so the
            // telop lasts 5 seconds.
            minDuration = computeDuration(minDuration);

            uid = "";
            if (parts.length > 10) {
                uid = parts[10];
            }
            soid = "";
            if (parts.length > 11) {
                soid = parts[11];
            }
            toid = "";
            if (parts.length > 12) {
                toid = Stdlib.getDecodedString(parts[12]);
            }
            uname = "";
            if (parts.length > 13) {
                uname = Stdlib.getDecodedString(parts[13]);
            }

            itemname = itemImageUrl;
            if(parts.length > 15) {
                // Field 15 replaces the itemImageUrl only when it is longer than five characters.
                if (parts[15].length() > 5) {
                    itemname = parts[15];
                }
            }

            String itemType = null;
            String command = null;
            boolean ok_frame = false;

            if (parts.length > 8) {
                itemType = parts[6];
                command = Stdlib.getDecodedString(parts[8]);
                // A frame record whose command is an empty frameitem call is not shown as a telop,
                // but its command still runs further down.
                ok_frame = (itemType.equals("frame")) && (command.equals("frameitem(\"\")"));
            }


            if ((soid.equals(app.getSocialId()) && !showOwnComments) || ok_frame) {
                showNext(null,itemCallback);
            } else {
                showTelop(itemImageUrl, message,userImageUrl, screenName,minDuration,itemCallback);
                String string;
                if (message.length() == 0) {
                    string = String.format(this.overlayController.getString(R.string.no_gift_comment), uname);
                } else {
                    string = String.format(this.overlayController.getString(R.string.gift_comment), uname, message);
                }
                if (itemCallback != null) {
                    itemCallback.onItemReady(itemname, string, userImageUrl, app.getCurrentUserId(),screenName,uid,soid,toid);
                }

                // Speech is requested only when there is a message or a user name to read.
                if (message.length() != 0 || uname.length() != 0) {
                    app.speakText(screenName, toid, uname + this.app.getString(R.string.texttospeech_separator_simple) + message);
                }

            }
            // The script runs whether the telop was shown or skipped by the own-comment or frame
            // rule.
            if (parts.length > 8) {
                if (command.length() > 0) {
                    this.animationManager.runScript(command, this.app.userSession.getItemEffect());
                    Timber.d("COMMAND %s", command);
                }

                if ((itemType.equals("frame"))) {
                    if (!this.showOwnComments) {

                        Runnable showFrame = new Runnable() {
                            @Override
                            public void run() {
                                overlayController.showHideFrameButton();
                            }
                        };
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(showFrame);

                    }
                    Timber.d("HIDEFRAME ITEMTYPE  %s", itemType);
                }
            }

        } else {
            showNext(null,itemCallback);
        }
    }

    /**
     * Builds a 16-field record with single spaces at indices 0, 5 and 7 and the image repeated at
     * index 15. processItem reads these positions back by index, and the string fields are encoded
     * with the counterpart of the decoding it applies.
     */
    public static String encodeItem(Item item) {
        return " " + "\t" + item.getImage() + "\t" + Stdlib.getEncodedString(item.getMessage()) + "\t" + item.getUserImage() + "\t" + Stdlib.getEncodedString(item.getUserScreenName()) + "\t" + " " + "\t" + item.getItemType() + "\t" + " " +
                "\t" + Stdlib.getEncodedString(item.getCommand()) + "\t" + item.getShowItem() + "\t" + item.getUserId() + "\t" + item.getUserSocialId() + "\t" + Stdlib.getEncodedString(item.getUserName()) + "\t" + Stdlib.getEncodedString(item.getItemName()) + "\t" + item.getMinDuration() + "\t" + item.getImage();
    }

    /**
     * The chain starts only when idle and this is the sole entry. While a chain runs, it keeps the
     * callback it started with, so the callback passed here is not used.
     */
    public void enqueue(String message, TelopQueue.ItemCallback itemCallback) {
        this.queue.add(message);
        if (!this.displaying && this.queue.size() == 1) {
            showNext(null,itemCallback);
        }
        Timber.d("ITEM ADDED %b %d", this.displaying, this.queue.size());
    }



    /**
     * Converts a null frame from the animation manager into an empty string.
     */
    public String getCommand() {
        String itemCommandBak = animationManager.getFrame();
        if (itemCommandBak == null) {
            itemCommandBak = "";
        }
        return itemCommandBak;
    }

    public void sendCommand(String i_command) {
        animationManager.showFrameItem(i_command);
    }





    /**
     * Receives the item name, the formatted gift comment and the sender's details. commentUserId
     * is the app's current user id.
     */
    public interface ItemCallback {
        void onItemReady(String name, String message, String userImage, String commentUserId,String screenName,String uid,String soid,String toid);
    }

}
