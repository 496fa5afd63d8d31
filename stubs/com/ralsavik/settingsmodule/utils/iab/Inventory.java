package com.ralsavik.settingsmodule.utils.iab;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service inventory (Google Play in-app billing): the products the
 * user owns. The stand-in answers unpaid, so it is empty unless products are added.
 */
public class Inventory {
    private final List<IabProduct> products = new ArrayList<>();

    public List<IabProduct> getAllProducts() {
        return new ArrayList<>(products);
    }
}
