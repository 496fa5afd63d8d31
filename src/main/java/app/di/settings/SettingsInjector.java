/*
 * Declares ten injection methods, one per settings fragment type; each takes the fragment instance
 * to inject into and returns nothing, so a new fragment type needs its own method added here.
 */
package app.di.settings;

import com.ralsavik.settingsmodule.ui.AccountEditFragment;
import com.ralsavik.settingsmodule.ui.AccountListFragment;
import com.ralsavik.settingsmodule.ui.AccountSettingsFragment;
import com.ralsavik.settingsmodule.ui.ChangePasswordFragment;
import com.ralsavik.settingsmodule.ui.LinkedAccountsFragment;
import com.ralsavik.settingsmodule.ui.LiveSettingsCategoryFragment;
import com.ralsavik.settingsmodule.ui.LiveSettingsFragment;
import com.ralsavik.settingsmodule.ui.SettingsFragment;
import com.ralsavik.settingsmodule.ui.SettingsNgUsersFragment;
import com.ralsavik.settingsmodule.ui.TimeSlotsFragment;

public interface SettingsInjector {

    /**
     * Returns void, so any injection happens in place on the fragment passed in.
     */
    void injectTimeSlotsFragment(TimeSlotsFragment timeSlotsFragment);

    void injectLiveSettingsCategoryFragment(LiveSettingsCategoryFragment liveSettingsCategoryFragment);

    void injectAccountListFragment(AccountListFragment accountListFragment);

    void injectAccountSettingsFragment(AccountSettingsFragment accountSettingsFragment);

    void injectLiveSettingsFragment(LiveSettingsFragment liveSettingsFragment);

    void injectSettingsFragment(SettingsFragment settingsFragment);

    void injectChangePasswordFragment(ChangePasswordFragment changePasswordFragment);

    void injectAccountEditFragment(AccountEditFragment accountEditFragment);

    void injectLinkedAccountsFragment(LinkedAccountsFragment linkedAccountsFragment);

    /**
     * Called injectUsersFragment but typed for SettingsNgUsersFragment, so callers must use this
     * name for that fragment.
     */
    void injectUsersFragment(SettingsNgUsersFragment usersFragment);

}
