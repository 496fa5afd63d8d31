package com.ralsavik.TCViewer.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralsavik.TCLive.R;
import com.ralsavik.settingsmodule.base.BaseSettingsActivity;
import com.ralsavik.settingsmodule.utils.iab.IabHelper;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;
import com.ralsavik.settingsmodule.utils.iab.IabResult;

import app.network.api.CommonUtils;
import app.support.UiHelper;

/**
 * The point purchase screen that the settings' purchase row and the settings web page's charge link open by
 * name: the point products, the one tapped bought through the store's billing helper. A purchase that goes
 * through is owned, and the settings screen sends it to the server when it resumes (its inventory query).
 */
public class PointPurchaseActivity extends BaseSettingsActivity {

    private IabHelper billingHelper;
    private IabResult setupResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_purchase);
        String[] skus = getResources().getStringArray(R.array.point_skus);
        ListView list = findViewById(R.id.point_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.point_products)));
        list.setOnItemClickListener((parent, view, position, id) -> buy(skus[position]));
        billingHelper = new IabHelper(this, CommonUtils.getXorEmptyString());
        billingHelper.startSetup(result -> setupResult = result);
    }

    private void buy(String sku) {
        if (setupResult == null || setupResult.isFailure()) {
            UiHelper.showToast(this, getString(R.string.purchaseFailed));
            return;
        }
        billingHelper.launchPurchaseFlow(this, sku, this::onPurchaseFinished);
    }

    private void onPurchaseFinished(IabProduct product, IabResult result) {
        if (result.isSuccess()) {
            finish();
        } else {
            UiHelper.showToast(this, getString(R.string.purchaseFailed) + ": " + result.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        billingHelper.dispose();
        super.onDestroy();
    }
}
