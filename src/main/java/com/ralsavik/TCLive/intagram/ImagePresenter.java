/*
 * Contract a picker view uses to request images and report a chosen one.
 */
package com.ralsavik.TCLive.intagram;

import com.ralsavik.TCLive.Model.InstagramImage;

public interface ImagePresenter {
    void selectImage(InstagramImage image);

    void loadImages();
}
