/*
 * Turns an ApiError into one user-facing message chosen by its code. Code 2005 names the linked
 * account's screen name. Code 2008 joins a service prefix, a formatted service-name line and the
 * code in parentheses. Code 2000 adds the default message followed by one line per validation key,
 * translated through keyToStringIds. Any other code gives only the default message from UiHelper.
 */
package com.ralsavik.settingsmodule.utils;

import android.content.Context;

import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.LinkedAccount;

import app.resources.AppResources;
import app.support.UiHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SettingsUtils {

    /**
     * Maps validation keys to label resources. user_id and screen_name both map to userIdLabel.
     * Keys missing from the map are printed as they are.
     */
    private static final HashMap<String, Integer> keyToStringIds = new HashMap<String, Integer>() {{
        put("user_id", AppResources.userIdLabel);
        put("email", AppResources.emailLabel);
        put("name", AppResources.nameLabel);
        put("password", AppResources.passwordLabel);
        put("screen_name", AppResources.userIdLabel);
        put("profile", AppResources.profileLabel);
        put("gender", AppResources.genderLabel);
        put("email_or_user_id", AppResources.emailOrUserIdLabel);
        put("old_password", AppResources.currentPasswordLabel);
        put("new_password", AppResources.newPasswordLabel);
        put("words_and_users", AppResources.wordsAndUsersLabel);
        put("level", AppResources.levelLabel);
    }};

    public static String buildErrorMessage(final Context context, final ApiError error) {
        StringBuilder message = new StringBuilder();
        switch (error.getCode()) {
            case 2005:
                LinkedAccount account = error.getLinkedAccount();
                // A missing linked account gives an empty screen name, so the message shows just
                // "@".
                String screenName = account != null ? account.getScreenName() : "";
                message.append(String.format(context.getString(AppResources.linkedAccountErrorFormat), "@" + screenName));
                break;

            case 2008: {
                message.append(context.getString(AppResources.serviceErrorPrefix));
                message.append(
                        String.format(Locale.getDefault(), context.getString(AppResources.serviceErrorFormat),
                                context.getString(AppResources.serviceName))
                );
                // Appends the code itself, giving " (2008)" for this case.
                message.append(String.format(Locale.getDefault(), " (%d)", error.getCode()));
            }
            break;

            case 2000:
                message.append(UiHelper.getDefaultErrorMessage(context, error));
                final HashMap<String, List> validations = error.getValidations();
                if (validations != null) {
                    // The newline separates the default message from the key list. Keys are joined
                    // by newlines with none after the last, so keys email and foo give
                    // "default\nEmail label\nfoo". Order follows HashMap iteration.
                    message.append('\n');

                    final Iterator<String> iterator = validations.keySet().iterator();
                    while (iterator.hasNext()) {
                        String errorKey = iterator.next();
                        // Only the keys are shown; the lists held under each key are not read.
                        Integer keyStringId = keyToStringIds.get(errorKey);
                        if (keyStringId != null) {
                            message.append(context.getString(keyStringId));
                        } else {
                            message.append(errorKey);
                        }

                        if (iterator.hasNext()) {
                            message.append('\n');
                        }
                    }
                }
                break;

            default:
                message.append(UiHelper.getDefaultErrorMessage(context, error));
        }
        return message.toString();
    }

}
