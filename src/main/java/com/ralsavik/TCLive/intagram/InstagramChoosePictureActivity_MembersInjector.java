package com.ralsavik.TCLive.intagram;

public final class InstagramChoosePictureActivity_MembersInjector implements f.a<InstagramChoosePictureActivity> {
    /**
     * Writes the package-private presenter field directly, so the activity must stay in this
     * package.
     */
    public static void injectPresenter(InstagramChoosePictureActivity instance, ImagePresenter presenter) {
        instance.presenter = presenter;
    }
}
