/*
 * A RelativeLayout row that inflates item_sliding and shows a message, a user name, an item image
 * and a circular user image, then animates itself into or out of a parent ViewGroup. bindAndAdd
 * registers a load callback on the item image and then binds the data, so the row joins the group
 * above an anchor view only once that image finishes loading. animateOut plays a slide or fade and
 * then hides the row without removing it from its parent, while recycle strips its child views.
 */
package com.ralsavik.TCLive;

import timber.log.Timber;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavik.Utility.AsyncImageView;

public class SlidingItemView extends RelativeLayout {
    AsyncImageView itemImageView;
    AsyncImageView userImageView;
    
    TextView messageText;
    TextView userName;

    Activity activity;
    BaseApplication application;
    
    public SlidingItemView(Activity activity, BaseApplication application) {
        super(activity);
        
        // Inflating with this view as the root attaches the layout's children here, which is why
        // the findViewById calls below can find them.
        activity.getLayoutInflater().inflate(R.layout.item_sliding, this);
        
        messageText = (TextView) findViewById(R.id.MessageText);
        itemImageView = (AsyncImageView) findViewById(R.id.ItemImageView);
        userName = (TextView) findViewById(R.id.UserName);
        userImageView = (AsyncImageView) findViewById(R.id.UserImageView);
        


        this.activity = activity;
        this.application = application;
        
        // The circle setting is applied once, at construction, and carries over to every later
        // image load into this view.
        this.userImageView.setCircle();
    }

    public void bindItem(String imageUrl, String messageString, String userImage, String userNameString){
        messageText.setText(messageString);
        userName.setText(userNameString);
        
        // Image loads run on the application's executor service rather than the calling thread.
        itemImageView.loadImage(imageUrl, 32, 32, application.getExecutorService());
        
        // The default user drawable is set before the new load starts, so a reused row does not
        // keep showing the previous user's picture in the meantime.
        userImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.bg_user_default));
        userImageView.loadImage(userImage, 22, 22, application.getExecutorService());
        
    }
    
    /**
     * The delegate is set before bindItem starts the load, so the finish callback is already in
     * place; if the item image never finishes, the row is never added. y is only handed on, and
     * the return is y minus 0.3, so 1.0 gives 0.7.
     */
    public float bindAndAdd(String imageUrl, String messageString, String userImage, String userNameString, final float y, final ViewGroup group, final int anchorId, final Boolean slideIn){
        itemImageView.setDelegate(new AsyncImageView.Callback() {
            @Override
            public void onLoadImageFinished() {
                Timber.d("Connection did finished - loaded image ");
                addAboveAnimated(y, group, anchorId, slideIn);
            }
        });
        
        this.bindItem(imageUrl, messageString, userImage, userNameString);
        
        return y - 0.3f;
    }

    /**
     * Removes this row's own children; the row itself stays attached to whatever parent holds it.
     */
    public void recycle(){
        this.detachAllViewsFromParent();
        this.removeAllViews();
        this.destroyDrawingCache();
        Timber.d("Item is melting...");
    }

    /**
     * The ABOVE rule only works if group is a RelativeLayout and anchorId names a view in it.
     * setAnimation, unlike startAnimation, lets the animation run when the row is first drawn
     * after addView. slideIn is unboxed, so it must not be null.
     */
    public float addAboveAnimated(float y, ViewGroup group, int anchorId, Boolean slideIn){
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, anchorId);

        if(slideIn) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.item_slidein);
            this.clearAnimation();
            this.setAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.item_fadein);
            this.clearAnimation();
            this.setAnimation(anim);
        }

        group.addView(this, params);

        return y - 0.3f;
    }

    /**
     * slideOut is unboxed by the comparison, so it must not be null.
     */
    public void animateOut(ViewGroup group, Boolean slideOut){
        Animation animation;

        if(slideOut == true) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.item_slideout);
        } else {
            animation = AnimationUtils.loadAnimation(activity, R.anim.item_fadeout);
        }
        
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The row is set to GONE when the animation ends but stays in its parent's view
                // tree.
                SlidingItemView.this.setVisibility(GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        
        this.clearAnimation();
        this.startAnimation(animation);
    }

    
}
