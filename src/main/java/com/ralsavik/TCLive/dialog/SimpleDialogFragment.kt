/*
 * Shows an alert dialog whose text, button labels, cancelability and optional Parcelable payload
 * travel as fragment arguments read through property delegates. The companion show packs those
 * arguments and adds the fragment. onCreateDialog reads them back and builds only the buttons
 * whose labels are present. Each click and each cancel reports the fragment tag and payload to a
 * Listener on the parent fragment or activity, so one listener can tell several dialogs apart by
 * tag.
 */
package com.ralsavik.TCLive.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralsavik.TCLive.fragmentargs.FragmentArgument
import com.ralsavik.TCLive.fragmentargs.OptionalFragmentArgument
import com.ralsavik.TCLive.fragmentargs.putBundleValue

class SimpleDialogFragment : DialogFragment() {
    interface Listener {
        fun onCancelled(tag: String?, value: Parcelable?)
        fun onPositiveClick(tag: String?, value: Parcelable?)
        fun onNegativeClick(tag: String?, value: Parcelable?)
        fun onNeutralClick(tag: String?, value: Parcelable?)
    }

    private val title by OptionalFragmentArgument<String>()
    private val message by FragmentArgument<String>()
    private val positiveLabel by OptionalFragmentArgument<String>()
    private val negativeLabel by OptionalFragmentArgument<String>()
    private val neutralLabel by OptionalFragmentArgument<String>()
    private val value by OptionalFragmentArgument<Parcelable>()
    private val isCancelableDialog by FragmentArgument<Boolean>()

    // The parent fragment takes precedence over the hosting activity.
    private val listener: Listener? by lazy {
        // Resolved once, on first use; if neither host implements Listener this is null and every
        // event is dropped without error.
        parentFragment as? Listener ?: activity as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate, before the dialog exists; when false, back presses and outside
        // touches do not close it, so onCancel is not reached that way.
        isCancelable = isCancelableDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(message)
        title?.let { builder.setTitle(it) }
        // A null label leaves that button out, so passing only positiveLabel gives a one-button
        // dialog.
        positiveLabel?.let {
            builder.setPositiveButton(it) { _, _ ->
                listener?.onPositiveClick(tag, value)
                dismiss()
            }
        }
        negativeLabel?.let {
            builder.setNegativeButton(it) { _, _ ->
                listener?.onNegativeClick(tag, value)
                dismiss()
            }
        }
        neutralLabel?.let {
            builder.setNeutralButton(it) { _, _ ->
                listener?.onNeutralClick(tag, value)
                dismiss()
            }
        }
        return builder.create()
    }

    /**
     * Covers closing by back press or outside touch; button clicks report through their own
     * callbacks instead.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancelled(tag, value)
    }

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            tag: String?,
            message: String,
            title: String?,
            positiveLabel: String?,
            negativeLabel: String?,
            neutralLabel: String?,
            value: Parcelable?,
            isCancelableDialog: Boolean,
            hideKeyboard: Boolean
        ) {
            val dialog = SimpleDialogFragment()
            val args = Bundle().apply {
                putBundleValue(SimpleDialogFragment::title, title)
                putBundleValue(SimpleDialogFragment::message, message)
                putBundleValue(SimpleDialogFragment::positiveLabel, positiveLabel)
                putBundleValue(SimpleDialogFragment::negativeLabel, negativeLabel)
                putBundleValue(SimpleDialogFragment::neutralLabel, neutralLabel)
                putBundleValue(SimpleDialogFragment::value, value)
                putBundleValue(SimpleDialogFragment::isCancelableDialog, isCancelableDialog)
            }
            // Arguments must be set before the fragment is added so the delegates can read them
            // during onCreate.
            dialog.arguments = args

            // Both branches register the fragment under tag, which later reaches the listener;
            // only the true branch builds and commits the transaction by hand.
            if (hideKeyboard) {
                val transaction = fragmentManager.beginTransaction()
                transaction.add(dialog, tag)
                transaction.commit()
            } else {
                dialog.show(fragmentManager, tag)
            }
        }
    }
}
