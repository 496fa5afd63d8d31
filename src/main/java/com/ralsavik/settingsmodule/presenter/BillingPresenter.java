package com.ralsavik.settingsmodule.presenter;

import android.content.Intent;

import com.ralsavik.domainmodule.model.Account;

/**
 * Billing operations. queryPurchases and startInstagramLink take an Account argument, and
 * linkFacebook takes an access token and its expiry time.
 */
public interface BillingPresenter {

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void connect();

    void disconnect();

    void unlinkInstagram();

    void startYouTubeLink();

    void unlinkFacebook();

    void queryPurchases(Account account);

    void startInstagramLink(Account account);

    void unlinkTwitter();

    void unlinkYouTube();

    void linkFacebook(String accessToken, long expiresAt);
}
