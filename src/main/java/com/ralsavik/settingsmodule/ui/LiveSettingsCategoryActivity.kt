/*
 * Hosts the category-picking fragment and is started for a result with an is-live flag passed as
 * an intent extra. On creation it reuses a fragment the fragment manager has restored under its
 * tag, or adds a new one. The companion's isVisible flag is true from onCreate or onStart until
 * onStop. The home button returns RESULT_CANCELED, while the fragment returns RESULT_OK after a
 * pick.
 */
package com.ralsavik.settingsmodule.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.resources.LayoutRes
import app.resources.ViewIds
import com.ralsavik.settingsmodule.base.BaseSettingsActivity

open class LiveSettingsCategoryActivity : BaseSettingsActivity() {

    companion object Launcher {
        private const val IS_LIVE_KEY = "is_live"

        /**
         * start() uses this code, so callers match it in their own onActivityResult.
         */
        const val REQUEST_CODE = 9

        @JvmField
        var isVisible = false

        fun getIsLiveKey(): String {
            return IS_LIVE_KEY
        }

        fun start(activity: Activity, isLive: Boolean) {
            val intent = Intent(activity, LiveSettingsCategoryActivity::class.java)
            intent.putExtra(getIsLiveKey(), isLive)
            activity.startActivityForResult(intent, LiveSettingsCategoryActivity.REQUEST_CODE)
        }
    }

    private var categoryFragment: LiveSettingsCategoryFragment? = null

    /**
     * The first call replaces the container's content; later calls only push the flag into the
     * existing fragment.
     */
    private fun showFragment(isLive: Boolean) {
        if (categoryFragment == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = LiveSettingsCategoryFragment.newInstance(isLive)
            transaction.replace(ViewIds.fragment_container, fragment, LiveSettingsCategoryFragment.getTag())
            transaction.commit()
            categoryFragment = fragment
        } else {
            categoryFragment?.setIsLive(isLive)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_live_settings_category)

        // After recreation the restored fragment is found here, which stops showFragment from
        // adding a second copy.
        categoryFragment = supportFragmentManager.findFragmentByTag(LiveSettingsCategoryFragment.getTag()) as? LiveSettingsCategoryFragment

        val intent = intent
        // A missing extra is read as false.
        showFragment(intent.getBooleanExtra(IS_LIVE_KEY, false))
        isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Cancelling sends no result data.
                setResult(Activity.RESULT_CANCELED, null)
                finish()
            }
        }
        // The home case still falls through to super, and its return value is passed back.
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        isVisible = true
    }

    override fun onStop() {
        super.onStop()
        isVisible = false
    }
}
