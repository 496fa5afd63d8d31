/*
 * Injects EmailLoginFragment: create wraps a presenter provider, and injectMembers takes one
 * presenter from it and assigns the fragment's package-private presenter field.
 */
package com.ralsavik.login.ui;

import com.ralsavik.login.presenter.EmailLoginContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EmailLoginFragment_MembersInjector
		implements MembersInjector<EmailLoginFragment> {

	private final Provider<EmailLoginContract> presenterProvider;

	public EmailLoginFragment_MembersInjector(
		final Provider<EmailLoginContract> presenterProvider
	) {
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<EmailLoginFragment> create(
		Provider<EmailLoginContract> presenterProvider
	) {
		return new EmailLoginFragment_MembersInjector(presenterProvider);
	}

	/**
	 * Throws NullPointerException for a null fragment before it reads the provider; each call asks
	 * the provider again.
	 */
	@Override
	public void injectMembers(final EmailLoginFragment instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.presenter = this.presenterProvider.get();
	}
}
