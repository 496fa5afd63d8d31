/*
 * Callbacks through which a presenter pushes images, errors, progress and the final choice to the
 * screen.
 */
package com.ralsavik.TCLive.intagram;

import com.ralsavik.TCLive.Model.InstagramImage;

import java.util.List;

public interface ImageView2 {
    void showImages(List<InstagramImage> images);

    void hideProgress();

    void onImageChosen(InstagramImage image);

    void showLoadError();
}
