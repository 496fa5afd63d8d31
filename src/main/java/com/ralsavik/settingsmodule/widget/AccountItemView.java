package com.ralsavik.settingsmodule.widget;

import android.content.Context;
import android.widget.TextView;

import com.ralsavik.domainmodule.model.Account;

/**
 * One row of the settings account list: the account's name. The screen sets the click.
 */
public class AccountItemView extends TextView {

    public AccountItemView(Context context, Account account) {
        super(context);
        setText(account.getName());
        setClickable(true);
    }
}
