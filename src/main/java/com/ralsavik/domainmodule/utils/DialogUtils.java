/*
 * Static helpers that build and show Android dialogs: a progress dialog, a plain alert, a
 * two-button confirm and a text-input dialog with a live character counter. The confirm and input
 * dialogs share the static dialogShowing flag. Each one checks the flag before showing, sets it
 * after a successful show, and clears it in its dismiss listener, so while one of them is open a
 * later call still builds and returns a dialog but never shows it. showAlert and
 * createProgressDialog ignore the flag entirely.
 */
package com.ralsavik.domainmodule.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ids.CommonIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import timber.log.Timber;

public class DialogUtils {

    // Prevents more than one dialog from being shown at a time
    static boolean dialogShowing = false;

    /**
     * The dialog is returned unshown and does not touch dialogShowing, so the caller must show and
     * dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        return pd;
    }

    /**
     * Shows even while a guarded dialog is open and never sets the flag; any exception from
     * building or showing is logged at debug level and swallowed.
     */
    public static void showAlert(Context context, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            // The listener is empty, so the button only closes the alert through the default
            // button behaviour.
            builder.setPositiveButton("OK", (dialog, which) -> {
            });
            AlertDialog ad = builder.create();
            ad.show();
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * positiveTextId labels the positive button and negativeTextId the negative one.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, int positiveTextId, int negativeTextId, DialogInterface.OnClickListener onActionCallback, DialogInterface.OnClickListener onCancelCallback) {
        // The dialog is built and returned whether or not it gets shown, so callers may hold a
        // Dialog that never appeared.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(positiveTextId), onActionCallback);
        builder.setNegativeButton(context.getString(negativeTextId), onCancelCallback);
        AlertDialog ad = builder.create();
        // Every way of closing the dialog (either button, back, or dismiss()) clears the flag;
        // without this no guarded dialog could ever show again.
        ad.setOnDismissListener(dialog -> dialogShowing = false);
        try {
            if (!dialogShowing) {
                ad.show();
                // The flag is set only after show() returns, so if show throws, the flag stays
                // false and the next dialog can still show.
                dialogShowing = true;
            }
        } catch (Exception e) {
            Timber.e(e, "" + e.getMessage());
        }
        return ad;
    }

    public static Dialog showDefaultConfirm(Context context, String title, String message, DialogInterface.OnClickListener onActionCallback, DialogInterface.OnClickListener onCancelCallback) {
        // Fills in fixed string resource ids for both button labels, the first for the positive
        // button and the second for the negative.
        return showConfirmDialog(context, title, message, StringIds.errorMessageId, StringIds.stringId, onActionCallback, onCancelCallback);
    }

    public static Dialog showInputDialog(
            Context context,
            String title, String message,
            int limitLength,
            InputCallback inputCallback,
            DialogInterface.OnClickListener onCancelCallback) {
        // Passes false for isCheckLimit, so the field stays multi-line with its layout's default
        // input type.
        return showInputDialogWithLimit(context, title, message, limitLength, inputCallback, onCancelCallback, false);
    }

    public static Dialog showInputDialogWithLimit(
            Context context,
            String title, String message,
            int limitLength,
            InputCallback inputCallback,
            DialogInterface.OnClickListener onCancelCallback,
            boolean isCheckLimit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Inflated without a parent. The layout must contain the EditText and TextView looked up
        // below, or the next calls throw on null.
        View view = LayoutInflater.from(context).inflate(LayoutIds.layoutId, null, false);
        EditText edt = view.findViewById(CommonIds.primaryId);
        TextView txt = view.findViewById(CommonIds.titleId);
        edt.setText(message);
        // The cursor is placed at the end of the prefilled text; message must not be null here or
        // on the next lines.
        edt.setSelection(message.length());
        txt.setVisibility(View.VISIBLE);
        // The counter starts at the prefilled length, e.g. "Hi" with a limit of 20 shows "2/20".
        // The length filter is installed only after setText, so a prefilled text longer than the
        // limit is kept and shows e.g. "25/20".
        txt.setText(message.length() + "/" + limitLength);

        // When set, the field becomes a single-line plain-text input.
        if (isCheckLimit) {
            edt.setMaxLines(1);
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the counter after each edit, including paste and delete.
                txt.setText(s.length() + "/" + limitLength);
            }
        });
        InputFilter[] filterArray = new InputFilter[1];
        // Caps typed or pasted input at limitLength characters; a limit of 0 rejects any typing.
        filterArray[0] = new InputFilter.LengthFilter(limitLength);
        edt.setFilters(filterArray);
        builder.setView(view);
        // Hands the current text to inputCallback when OK is pressed. A null callback throws only
        // at that click, not when the dialog is built.
        builder.setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> {
            inputCallback.onInput(edt.getText().toString());
        });
        builder.setNegativeButton(context.getString(android.R.string.cancel), onCancelCallback);
        AlertDialog ad = builder.create();
        ad.setOnDismissListener(dialog -> dialogShowing = false);
        // When the field gains focus, the dialog window is asked to keep the soft keyboard
        // visible; getWindow can be null, hence the check.
        edt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Window window = ad.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        edt.requestFocus();
        try {
            // Same guard as the confirm dialog: if another guarded dialog is open, this one is
            // built and returned but not shown.
            if (!dialogShowing) {
                ad.show();
                dialogShowing = true;
            }
        } catch (Exception e) {
            Timber.d(e);
        }

        return ad;
    }

}
