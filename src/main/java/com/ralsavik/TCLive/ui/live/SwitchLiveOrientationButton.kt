/*
 * A toggle button that flips between portrait and landscape on each click, saves the choice in the
 * default shared preferences and can report it to a listener. Every state change goes through
 * applyScreenState, which updates the selected flag, persists the state and optionally notifies.
 * showPortrait takes the same path without notifying.
 */
package com.ralsavik.TCLive.ui.live

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.ralsavik.TCLive.R

class SwitchLiveOrientationButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : Button(context, attributeSet, defStyle) {

    interface OrientationListener {
        fun onPortrait()
        fun onLandscape()
    }

    /**
     * Only Portrait is selected, so the view's selected flag mirrors the orientation.
     */
    enum class ScreenState(private val selected: Boolean) {
        Portrait(true),
        Landscape(false);

        fun isSelected(): Boolean = selected
    }

    private class ScreenStateStore(context: Context) {

        companion object {
            private val KEY_SCREEN_STATE = "key_screen_state"
        }

        private val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        fun loadScreenState(): ScreenState {
            // The default 0 and any unknown stored value both give Portrait; a stored 1 gives
            // Landscape.
            val i = preferences.getInt(KEY_SCREEN_STATE, 0)
            return ScreenState.values().find { it.ordinal == i } ?: ScreenState.Portrait
        }

        fun saveScreenState(screenState: ScreenState) {
            // The ordinal is stored, so reordering the enum constants would change what saved
            // values mean.
            preferences.edit().putInt(KEY_SCREEN_STATE, screenState.ordinal).apply()
        }
    }

    /**
     * The init block replaces this value with the stored state.
     */
    private var screenState: ScreenState = ScreenState.Landscape

    /**
     * Declared before init so that it already exists when init loads the state, because Kotlin
     * runs initializers in declaration order.
     */
    private val screenStateStore = ScreenStateStore(context)

    init {
        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.ic_command_switch_orientation_state))
        setState(screenStateStore.loadScreenState())

        setOnClickListener {
            val state = when (screenState) {
                ScreenState.Portrait -> {
                    ScreenState.Landscape
                }
                ScreenState.Landscape -> {
                    ScreenState.Portrait
                }
            }

            applyScreenState(state, notifyListener = true)
        }
    }

    /**
     * While this is null, clicks still toggle and save the state.
     */
    var callback: OrientationListener? = null

    val isLandscape: Boolean
        get() = screenState == ScreenState.Landscape

    /**
     * 縦表示に切り替えます。リスナーには通知しません。
     */
    fun showPortrait() {
        applyScreenState(ScreenState.Portrait, false)
    }

    private fun applyScreenState(state: ScreenState, notifyListener: Boolean) {
        setState(state)

        // The state is saved whether or not the listener is notified.
        screenStateStore.saveScreenState(screenState)

        if (notifyListener) {
            when (screenState) {
                ScreenState.Portrait -> {
                    callback?.onPortrait()
                }
                ScreenState.Landscape -> {
                    callback?.onLandscape()
                }
            }
        }
    }

    private fun setState(state: ScreenState) {
        this.screenState = state
        isSelected = state.isSelected()
    }

}
