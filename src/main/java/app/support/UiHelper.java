/*
 * Turns API errors into display text from string resources and offers small dialog and toast
 * helpers. Code 2000 is expanded from its validation map; every other code, and 2000 without
 * validations, goes through getDefaultErrorMessage.
 */
package app.support;

import timber.log.Timber;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import app.ui.ids.ValidationStrings;

import com.ralsavik.domainmodule.model.ApiError;

import java.util.HashMap;
import java.util.List;

public class UiHelper {

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public static String getErrorMessage(Context context, ApiError apiError) {
        String errorMessage;
        switch (apiError.getCode()) {
            case 2000:
                HashMap<String, List> validations = apiError.getValidations();
                if (validations == null) {
                    return getDefaultErrorMessage(context, apiError);
                }
                StringBuilder builder = new StringBuilder();
                for (String key : validations.keySet()) {
                    List<String> values = validations.get(key);
                    for (String value : values) {
                        String input = key.toLowerCase();
                        String reason = value.toLowerCase();
                        // Key and reason are lowercased into a resource name: key Email with
                        // reason Taken looks up api_error_2000_email_taken.
                        String stringName = "api_error_2000_" + input + "_" + reason;
                        try {
                            errorMessage = context.getString(context.getResources()
                                    .getIdentifier(stringName, "string", context.getPackageName()));
                            builder.append(errorMessage);
                        } catch (RuntimeException e) {
                            errorMessage = context.getString(ValidationStrings.unknownValidation, key, value);
                            builder.append(errorMessage);
                            Timber.e(e, "unknown validation (" + key + "/" + value + ")");
                        }
                        builder.append('\n');
                    }
                }
                // Each message sits on its own line; trim drops the last newline, and an empty map
                // gives an empty string.
                return builder.toString().trim();
            default:
                errorMessage = getDefaultErrorMessage(context, apiError);
        }
        return errorMessage;
    }

    public static String getDefaultErrorMessage(Context context, ApiError apiError) {
        int errorMessageResId = context.getResources()
                .getIdentifier("api_error_" + apiError.getCode(),
                        "string",
                        context.getPackageName());
        // A code with no api_error_<code> resource makes getString throw, which is not caught
        // here; code 404, for example, appends " (404)" to the resource text.
        return context.getResources().getString(errorMessageResId)
                + String.format(" (%s)", apiError.getCode());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
