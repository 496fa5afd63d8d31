/*
 * Binds NgUserItem rows to a RecyclerView, each with a title, a radio button and an optional
 * image. The item's type picks the row's look: separators do nothing when tapped, while Category,
 * AllType and NoneType rows report taps to the CategoryListener. Each item id is compared with the
 * stored selected id to check its radio. clearItems and setCategories change the list without
 * notifying RecyclerView, so callers must refresh it afterwards.
 */
package app.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.AppIds
import app.resources.LayoutRes
import app.resources.ViewIds
import app.modules.settings.model.AllType
import app.modules.settings.model.Category
import app.modules.settings.model.NgUserItem
import app.modules.settings.model.NoneType
import app.modules.settings.model.Separator
import logging.core.Logger
import java.util.Locale

class CategoryAdapter(private val context: Context,
                      private val items: MutableList<NgUserItem>,
                      private val listener: CategoryListener) :
        RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    interface CategoryListener {
        fun onCategorySelected(item: NgUserItem)
    }

    /**
     * Binding reads this lateinit field, so setCategories or setSelectedCategoryId must run before
     * the first row is bound, or an exception is thrown.
     */
    private lateinit var selectedCategoryId: String

    /**
     * Empties the same list object passed to the constructor, which the caller also holds.
     */
    fun clearItems() {
        items.clear()
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items[position]
        Logger.log("setting category: ${item.toString()}")

        holder.title.text = item.name
        holder.title.setTextColor(ContextCompat.getColor(context, AppIds.textColor))

        // Set on every bind because a recycled holder keeps the previous row's checked state.
        if (item.id == selectedCategoryId) {
            holder.radio.isChecked = true
        } else {
            holder.radio.isChecked = false
        }

        when (item.type) {
            is Separator -> {
                // List separator
                holder.title.setTextColor(ContextCompat.getColor(context, AppIds.separatorTextColor))
                holder.radio.visibility = View.GONE
                // Replaces any click handler a recycled holder kept from an earlier category row,
                // so tapping a separator does nothing.
                holder.root.setOnClickListener(NoOpClickListener)
                holder.title.text = item.name
                holder.image.visibility = View.GONE
            }
            is Category, AllType -> {
                // Category
                holder.title.setTextColor(ContextCompat.getColor(context, AppIds.textColor))
                holder.radio.visibility = View.VISIBLE
                // Checks only this row; selectedCategoryId is left unchanged, so other rows still
                // compare against the stored id when they are rebound.
                holder.root.setOnClickListener {
                    listener.onCategorySelected(item)
                    holder.radio.isChecked = true
                }
                if (item.type == AllType) {
                    holder.image.visibility = View.VISIBLE
                } else {
                    holder.image.visibility = View.GONE
                }
                // For example, name "News" with count 3 shows "News (3)".
                holder.title.text = String.format(Locale.getDefault(), "%s (%d)", item.name, item.count)
            }
            is NoneType -> {
                // Title text and colour come from the common setup before the when.
                holder.radio.visibility = View.VISIBLE
                holder.image.visibility = View.GONE
                holder.root.setOnClickListener {
                    listener.onCategorySelected(item)
                    holder.radio.isChecked = true
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.categoryItem, parent, false)
        return CategoryViewHolder(view)
    }

    fun setSelectedCategoryId(categoryId: String) {
        this.selectedCategoryId = categoryId
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setCategories(categories: List<NgUserItem>, selectedCategoryId: String) {
        // An empty id is stored as NONE_ID, "-1"; the categories are appended to any items already
        // in the list rather than replacing them.
        this.selectedCategoryId = if (selectedCategoryId.isNotEmpty()) selectedCategoryId else NONE_ID
        this.items.addAll(categories)
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.requireViewById(ViewIds.text)
        val radio: RadioButton = itemView.requireViewById(ViewIds.radio)
        val root: LinearLayout = itemView.requireViewById(ViewIds.root)
        val image: ImageView = itemView.requireViewById(ViewIds.img_group)
    }

    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(view: View) {
            // Empty
        }
    }

    /**
     * getAllId and getNoneId expose the reserved ids; inside the adapter only NONE_ID is read.
     */
    companion object {
        private val NONE_ID = "-1"
        private val ALL_ID = "-2"

        fun getAllId(): String = ALL_ID

        fun getNoneId(): String = NONE_ID
    }
}
