/*
 * Carries a loaded image list over the default EventBus. postImagesLoaded wraps the list and posts
 * it, and subscribers read it back through getImages.
 */
package com.ralsavik.TCLive.intagram.event;

import com.ralsavik.TCLive.Model.InstagramImage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImagesLoadedEvent {
    private final List<InstagramImage> images;

    public ImagesLoadedEvent(List<InstagramImage> images) {
        this.images = images;
    }

    public static void postImagesLoaded(List<InstagramImage> images) {
        EventBus.getDefault().post(new ImagesLoadedEvent(images));
    }

    public List<InstagramImage> getImages() {
        return this.images;
    }
}
