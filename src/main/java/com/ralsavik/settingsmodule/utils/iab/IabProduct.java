package com.ralsavik.settingsmodule.utils.iab;

/**
 * A purchased in-app product: the store's receipt (the purchase data) and its signature, sent to
 * the server for verification.
 */
public class IabProduct {

    private final String receipt;
    private final String signature;

    public IabProduct(String receipt, String signature) {
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
