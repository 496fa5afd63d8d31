package com.ralsavik.settingsmodule.ui;

import com.ralsavik.domainmodule.model.UserAccount;

import org.greenrobot.eventbus.EventBus;

public class AccountChangedEvent
{
    public AccountChangedEvent( UserAccount account )
    {
    }


    /**
     * Posts to EventBus's default instance, so only subscribers registered there receive it.
     */
    public static void post( UserAccount account )
    {
        EventBus.getDefault().post( new AccountChangedEvent( account ) );
    }

    /**
     * Posts a change whose account the subscribers read again themselves.
     */
    public static void post()
    {
        post( null );
    }
}
