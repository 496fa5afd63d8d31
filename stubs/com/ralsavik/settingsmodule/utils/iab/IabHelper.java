package com.ralsavik.settingsmodule.utils.iab;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the store's billing service (Google Play in-app billing helper). No store is
 * reached: setup succeeds, the inventory holds nothing, and every purchase ends unpaid
 * (user canceled). Listeners are answered at once, on the caller's thread.
 */
public class IabHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabProduct product, IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final Context context;
    private final String publicKey;
    private boolean disposed;

    public IabHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        if (disposed) return;
        listener.onSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener) {
        if (disposed) return;
        listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(IabProduct product, PurchaseListener listener) {
        if (disposed) return;
        listener.onPurchaseFinished(product, new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."));
    }

    /** The store's purchase of a product by its id (the point purchase screen): ends unpaid, with no purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        if (disposed) return;
        listener.onPurchaseFinished(null, new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."));
    }

    public void dispose() {
        disposed = true;
    }
}
