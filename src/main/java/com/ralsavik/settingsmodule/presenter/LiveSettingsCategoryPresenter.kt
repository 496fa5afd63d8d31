/*
 * Fetches the live category tree from the group repository on an IO thread, flattens it on the
 * main thread into one ordered list of NgUserItem rows, and passes that list to the view together
 * with the stored category id. The list has two halves split by the section item the caller
 * supplies: categories with LiveType genres first, then groups with NotLiveType genres. The view
 * is held only weakly, so the presenter does not keep a destroyed screen in memory, and late
 * results are dropped. Saving a choice writes it straight to the settings store.
 */
package com.ralsavik.settingsmodule.presenter

import timber.log.Timber
import app.modules.settings.model.AllType
import app.modules.settings.model.LiveType
import app.modules.settings.model.NgUserItem
import app.modules.settings.model.NotLiveType
import app.settings.store.SettingsApi
import app.settings.store.SettingsStore
import com.ralsavik.apiv3.grouplive.Category
import com.ralsavik.apiv3.grouplive.Genre
import com.ralsavik.apiv3.grouplive.GroupLiveRepository
import com.ralsavik.domainmodule.utils.AccountRepository
import java.lang.ref.WeakReference

class LiveSettingsCategoryPresenter(
        view: NgUserView,
        private val settingsDao: SettingsApi,
        private val accountResolver: AccountRepository,
        private val liveSettingsDao: SettingsStore,
        private val groupLiveRepository: GroupLiveRepository) : NotificationActions {

    /**
     * When the view has been collected, get() returns null and every callback below silently skips
     * its update.
     */
    private val viewRef: WeakReference<NgUserView> = WeakReference(view)

    override fun saveCategory(liveCategory: String, categoryTitle: String, isLive: Boolean) {
        updateLiveCategory(liveCategory, categoryTitle, isLive)
    }

    override fun loadCategories(liveCategorySection: NgUserItem) {
        // With no current account nothing is requested, and the view receives neither a list nor
        // an empty notice.
        accountResolver.currentAccount ?: return
        groupLiveRepository.getGroups()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe( { response ->
                    response ?: return@subscribe
                    // For a category A with genres a1 and a2 and a group B with genre b1, the list
                    // ends up as A(All), a1(Live), a2(Live), section, B(All), b1(NotLive).
                    val list = mutableListOf<NgUserItem>()
                    for (liveCategory: Category in response.categoriesResponseData.categories) {
                        // カテゴリ
                        val category = NgUserItem(liveCategory.id, liveCategory.name, 0, AllType)
                        // Header rows always carry a count of 0; only genre rows carry a real
                        // count.
                        list.add(category)
                        // ジャンル
                        for (liveGenre: Genre in liveCategory.genres) {
                            val genre = NgUserItem(liveGenre.id, liveGenre.name, liveGenre.count, LiveType)
                            list.add(genre)
                        }
                    }

                    // The caller's section item divides the live half from the non-live half.
                    list.add(liveCategorySection)

                    for (notLiveCategory: Category in response.categoriesResponseData.groups) {
                        // カテゴリ
                        val category = NgUserItem(notLiveCategory.id, notLiveCategory.name, 0, AllType)
                        list.add(category)
                        // ジャンル
                        for (notLiveGenre: Genre in notLiveCategory.genres) {
                            val genre = NgUserItem(notLiveGenre.id, notLiveGenre.name, notLiveGenre.count, NotLiveType)
                            list.add(genre)
                        }
                    }

                    // Viewを更新
                    viewRef.get()?.showCategories(list, liveSettingsDao.getCategoryId())
                }, { e ->
                    Timber.e(e, "error, ${e.message}")
                    // Any failure in the fetch is logged and reported to the view as an empty
                    // result.
                    viewRef.get()?.showCategoriesEmpty()
                })
    }

    /**
     * saveCategory delegates here, so both paths store the same three values.
     */
    fun updateLiveCategory(liveCategory: String, categoryTitle: String, isLive: Boolean) {
        liveSettingsDao.setCategory(liveCategory, categoryTitle, isLive)
    }
}
