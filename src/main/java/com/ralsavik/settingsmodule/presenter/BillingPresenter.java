package com.ralsavik.settingsmodule.presenter;

import android.content.Intent;

import com.ralsavik.domainmodule.model.Account;

/**
 * Billing operations. queryPurchases and syncPurchases take an Account argument, and
 * recordPurchase takes a purchase token and a purchase time.
 */
public interface BillingPresenter {

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void connect();

    void disconnect();

    void release();

    void startSetup();

    void restorePurchases();

    void queryPurchases(Account account);

    void syncPurchases(Account account);

    void openStore();

    void queryProducts();

    void recordPurchase(String purchaseToken, long purchaseTime);
}
