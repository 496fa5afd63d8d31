/*
 * Shows a titled list dialog of picture sources and reports the tapped entry to the hosting
 * activity through Callback. show works out which Item values to offer and stores them as a
 * serializable ArrayList in the fragment arguments. onCreateDialog reads the same list back, so
 * labels and click indices stay aligned even when the fragment is recreated. The hosting activity
 * must implement Callback, or the lazy cast throws on the first click.
 */
package com.ralsavik.TCLive.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralsavik.TCLive.R

class RadioPictureSelectDialog : DialogFragment() {

    interface Callback {
        fun onGallerySelected()
        fun onDefaultSelected()
        fun onInstagramSelected()
    }

    enum class Item(val titleResId: Int) {
        Gallery(R.string.gallery_for_radio_picture_choice),
        Instagram(R.string.instagram_for_radio_picture_choice),
        Default(R.string.default_for_radio_picture_choice),
    }

    private val callback: Callback by lazy {
        activity as Callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the arguments set by show; a fragment created any other way fails here.
        val items = readItems(arguments!!)
        val strings = items.map { getString(it.titleResId) }.toTypedArray()

        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            val selected = items.get(which)
            when (selected) {
                Item.Gallery -> callback.onGallerySelected()
                Item.Instagram -> callback.onInstagramSelected()
                Item.Default -> callback.onDefaultSelected()
            }
        }

        return AlertDialog.Builder(context!!).apply {
            setItems(strings, onClickListener)
            setTitle(R.string.overlay_view_select_source_dialog_title)
        }.create()
    }

    companion object {

        private const val ITEMS_KEY = "key_items"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, enableInstagram: Boolean, excludeDefault: Boolean) = RadioPictureSelectDialog().apply {
            arguments = Bundle().apply {
                putSerializable(ITEMS_KEY, buildItemOptions(enableInstagram, excludeDefault))
            }
        }.show(fragmentManager, null)

        /**
         * Items keep their enum order. For example, enableInstagram=false and excludeDefault=true
         * give [Gallery], while true and false give [Gallery, Instagram, Default].
         */
        private fun buildItemOptions(enableInstagram: Boolean, excludeDefault: Boolean): ArrayList<Item> {
            val disabledItems = mutableListOf<Item>().apply {
                if (!enableInstagram) {
                    add(Item.Instagram)
                }

                if (excludeDefault) {
                    add(Item.Default)
                }
            }

            // Copied into an ArrayList because putSerializable needs a Serializable list type.
            return Item.values().filter { !disabledItems.contains(it) }.let { ArrayList(it) }
        }

        private fun readItems(bundle: Bundle): ArrayList<Item> {
            // The cast is unchecked because only show writes this key, always with an ArrayList of
            // Item.
            @Suppress("UNCHECKED_CAST")
            return bundle.getSerializable(ITEMS_KEY) as ArrayList<Item>
        }

    }

}
