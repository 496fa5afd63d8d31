/*
 * Shows the selectable categories in a RecyclerView and records the user's choice. initPresenter
 * injects the presenter. onCreateView then reads the is-live flag from the arguments, builds an
 * empty adapter and asks the presenter to load, which calls back showCategories or
 * showCategoriesEmpty. showCategories puts an "all" row and a "none" row in front of the loaded
 * items. A pick that is allowed is saved through the presenter, and the host activity then
 * finishes with RESULT_OK; while live, LiveType rows are refused with a toast.
 */
package com.ralsavik.settingsmodule.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support.UiHelper
import app.resources.AppResources
import app.resources.LayoutRes
import app.resources.ViewIds
import app.settings.adapter.CategoryAdapter
import app.di.settings.AppComponentGraph
import app.di.settings.AppModule2
import app.di.settings.SettingsComponent
import app.di.settings.SettingsPresenterModule
import app.modules.settings.model.AllType
import app.modules.settings.model.LiveType
import app.modules.settings.model.NgUserItem
import app.modules.settings.model.NoneType
import com.ralsavik.settingsmodule.base.BaseSettingsFragment
import com.ralsavik.settingsmodule.presenter.NotificationActions
import com.ralsavik.settingsmodule.presenter.NgUserView

open class LiveSettingsCategoryFragment : BaseSettingsFragment(), NgUserView, CategoryAdapter.CategoryListener {

    companion object Factory {
        private var KEY_IS_LIVE = "is_live"
        private val CLASS_TAG = LiveSettingsCategoryFragment::class.java.simpleName

        /**
         * The flag travels in the arguments bundle, which onCreateView reads back.
         */
        fun newInstance(isLive: Boolean): LiveSettingsCategoryFragment {
            val fragment = LiveSettingsCategoryFragment()
            val bundle = Bundle()
            bundle.putBoolean(getKey(), isLive)
            fragment.arguments = bundle
            return fragment
        }

        fun getKey(): String {
            return KEY_IS_LIVE
        }

        fun getTag(): String {
            return CLASS_TAG
        }
    }

    /**
     * Filled by injection in initPresenter. It must be set before onCreateView, which calls
     * loadCategories.
     */
    lateinit var presenter: NotificationActions
    /**
     * Stays null until setupRecyclerView gets past its early returns.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: CategoryAdapter
    /**
     * Set from the arguments in onCreateView and also by setIsLive; when true, LiveType rows
     * cannot be picked.
     */
    private var isLive: Boolean = false

    private fun setupRecyclerView(view: View) {
        // Without an activity or while detached, the adapter stays unset, and showCategories depends
        // on it.
        val context = activity ?: return
        if (!this.isAdded) return

        recyclerView = view.findViewById(ViewIds.recycler_view)
        val layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        // The adapter starts empty; showCategories fills it later.
        val ngUserItems = ArrayList<NgUserItem>()
        adapter = CategoryAdapter(context, ngUserItems, this)
        recyclerView!!.adapter = adapter
    }

    override fun showCategories(categories: List<NgUserItem>, selectedCategory: String) {
        // A result arriving after detach is dropped.
        if (!this.isAdded) return
        adapter.clearItems()
        // The final list is two rows longer than the input; for example, 6 loaded items give 8
        // rows.
        val allCategories = ArrayList<NgUserItem>(categories.size)
        val all = NgUserItem(CategoryAdapter.getAllId(), resources.getString(AppResources.category_desc), 0, AllType)
        val none = NgUserItem(CategoryAdapter.getNoneId(), resources.getString(AppResources.no_category), 0, NoneType)
        allCategories.add(all)
        allCategories.add(none)
        allCategories.addAll(categories)
        // selectedCategory is the stored id, which lets the adapter mark the current pick.
        adapter.setCategories(allCategories, selectedCategory)
        adapter.notifyDataSetChanged()
    }

    override fun initPresenter(appComponentGraph: AppComponentGraph) {
        SettingsComponent.builder()
                .setAppDependencies(appComponentGraph)
                .setResources(SettingsPresenterModule(this))
                .setSettingsModule(AppModule2())
                .build()
                .injectLiveSettingsCategoryFragment(this)
    }

    /**
     * The host activity calls this when it reuses an existing fragment.
     */
    fun setIsLive(isLive: Boolean) {
        this.isLive = isLive
    }

    override fun onCategorySelected(category: NgUserItem) {
        // フラグによって選択できるカテゴリを制限する
        // ライブ以外: 全カテゴリ選択可
        // ライブ中  : LiveType のカテゴリは選択不可
        if (isLive && category.type == LiveType) {
            // 不可の場合
            UiHelper.showToast(context, getString(AppResources.category_unselectable_while_live))
        } else {
            // 可能な場合
            adapter.setSelectedCategoryId(category.id)
            // The "none" row is saved with the none id, the no-category title and a false live
            // flag, whatever the row itself holds.
            if (category.type is NoneType) {
                // カテゴリ無しを選択した場合
                presenter.saveCategory(CategoryAdapter.getNoneId(), resources.getString(AppResources.no_category), false)
            } else {
                // カテゴリ(all) / ジャンルを選択した場合
                presenter.saveCategory(category.id, category.name, category.type == LiveType)
            }
            // 閉じる
            val activity = activity
            // OK is returned with no data, so the caller must read the choice back from the
            // settings store.
            activity?.setResult(android.app.Activity.RESULT_OK)
            activity?.finish()
        }
    }

    override fun showCategoriesEmpty() {
        // A load error arriving after detach produces no toast.
        if (!this.isAdded) return
        UiHelper.showToast(activity, resources.getString(AppResources.category_load_error))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes.fragment_live_settings_category, container, false)
        // This requires a fragment built through newInstance; without arguments, the !! throws.
        val bundle = arguments!!
        // This runs on every view creation, so it replaces any value set earlier through
        // setIsLive.
        isLive = bundle.getBoolean(KEY_IS_LIVE)
        setupRecyclerView(view)
        // This section item shares the "all" id with the top entry added in showCategories.
        val all = NgUserItem(CategoryAdapter.getAllId(), resources.getString(AppResources.category_title), 0, AllType)
        // presenter must already be injected here, or the lateinit access throws.
        presenter.loadCategories(all)
        return view
    }
}
