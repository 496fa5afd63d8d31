/*
 * Fills InstagramChoosePictureActivity's presenter field from a Provider<ImagePresenter>. Each
 * injectMembers call resolves the provider once and writes the result straight into the field.
 */
package com.ralsavik.TCLive.intagram;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InstagramChoosePictureActivity_MembersInjector implements MembersInjector<InstagramChoosePictureActivity> {
    private final Provider<ImagePresenter> presenterProvider;

    public InstagramChoosePictureActivity_MembersInjector(Provider<ImagePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<InstagramChoosePictureActivity> create(Provider<ImagePresenter> presenterProvider) {
        return new InstagramChoosePictureActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(InstagramChoosePictureActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * A plain field assignment, which works only because presenter is package-visible and this
     * class is in the activity's package.
     */
    public static void injectPresenter(InstagramChoosePictureActivity instance, ImagePresenter presenter) {
        instance.presenter = presenter;
    }
}
