/*
 * Wraps an Account so that post can deliver it on the default EventBus to subscribers, which read
 * it back through getAccount.
 */
package app.events;

import com.ralsavik.domainmodule.model.Account;

import org.greenrobot.eventbus.EventBus;

public class AccountEvent {

    private final Account account;

    public AccountEvent(Account account) {
        this.account = account;
    }

    public static void post(Account account) {
        EventBus.getDefault().post(new AccountEvent(account));
    }

    public Account getAccount() {
        return account;
    }
}
