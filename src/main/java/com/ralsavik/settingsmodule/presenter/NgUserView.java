package com.ralsavik.settingsmodule.presenter;

import app.modules.settings.model.NgUserItem;

import java.util.List;

/**
 * showCategories pairs the category list with the selected category id. showCategoriesEmpty takes no arguments.
 */
public interface NgUserView {

    void showCategories(List<NgUserItem> categories, String selectedCategoryId);

    void showCategoriesEmpty();
}
