/*
 * Posts the InstagramImage the user picked on the default EventBus, so subscribers receive it
 * after the picker screen finishes.
 */
package com.ralsavik.TCLive.intagram.event;

import com.ralsavik.TCLive.Model.InstagramImage;

import org.greenrobot.eventbus.EventBus;

public class PictureSelectedEvent {
    private final InstagramImage picture;

    public PictureSelectedEvent(InstagramImage picture) {
        this.picture = picture;
    }

    public static void postPictureSelected(InstagramImage picture) {
        EventBus.getDefault().post(new PictureSelectedEvent(picture));
    }

    public InstagramImage getPicture() {
        return this.picture;
    }
}
