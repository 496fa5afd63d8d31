/*
 * Connects the picker screen to AccountLinker. loadImages asks the repository to fetch images, and
 * the outcome comes back later as an ImagesLoadedEvent or a LoadErrorEvent on the default
 * EventBus, delivered on the main thread. The constructor registers the presenter with the bus,
 * and the presenter holds the view only weakly, so a closed screen can be garbage-collected.
 */
package com.ralsavik.TCLive.intagram;

import com.ralsavik.TCLive.Model.InstagramImage;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import com.ralsavik.TCLive.intagram.event.ImagesLoadedEvent;
import com.ralsavik.TCLive.intagram.event.LoadErrorEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InstagramChoosePresenter implements ImagePresenter {
    private final AccountLinker repository;
    /**
     * Held weakly because the bus keeps a strong reference to this registered presenter, and a
     * strong reference here would keep the activity in memory.
     */
    private final WeakReference<ImageView2> viewRef;

    public InstagramChoosePresenter(ImageView2 view, AccountLinker repository) {
        this.repository = repository;
        this.viewRef = new WeakReference<>(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void selectImage(InstagramImage image) {
        ImageView2 view = this.viewRef.get();
        if (view != null) {
            view.onImageChosen(image);
        }
    }

    @Override
    public void loadImages() {
        this.repository.loadInstagramImages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImagesLoadedEvent event) {
        ImageView2 view = this.viewRef.get();
        if (view != null) {
            view.hideProgress();
            view.showImages(event.getImages());
        } else {
            // Once the view has been collected, the next event to arrive removes this presenter
            // from the bus.
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadErrorEvent event) {
        ImageView2 view = this.viewRef.get();
        if (view != null) {
            view.hideProgress();
            view.showLoadError();
        } else {
            EventBus.getDefault().unregister(this);
        }
    }
}
