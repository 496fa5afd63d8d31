package app.modules.settings.model

/**
 * One row of the category picker: a category, a genre with its live count, the fixed "all" and
 * "none" entries, or a separator; type tells which.
 */
data class NgUserItem(val id: String, val name: String, val count: Int, val type: ItemType)

sealed class ItemType

/** A whole category (and the fixed "all" entry). */
object AllType : ItemType()

/** The fixed "no category" entry. */
object NoneType : ItemType()

/** A genre: selectable with its count. */
sealed class Category : ItemType()

/** A genre among the live categories. */
object LiveType : Category()

/** A genre among the categories that are not live. */
object NotLiveType : Category()

/** A heading between sections. */
object Separator : ItemType()
