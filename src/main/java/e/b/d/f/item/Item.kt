/*
 * Groups an item's id, type, name, power, command, message, image, duration and show flag with a
 * user's id, social id, name, screen name and image in one immutable value.
 */
package e.b.d.f.item

data class Item(val id: String,
                val image: String,
                val message: String,
                val userImage: String,
                val userScreenName: String,
                val itemId: String,
                val itemType: String,
                val itemPower: Int,
                val command: String,
                val userId: String,
                val userSocialId: String,
                val userName: String,
                val itemName: String,
                val minDuration: Int,
                val showItem: Int) {
    /**
     * Lists every property in declaration order, in the same form as the default data class
     * toString.
     */
    override fun toString(): String {
        return "Item(id=$id, image=$image, message=$message, userImage=$userImage, userScreenName=$userScreenName, itemId=$itemId, itemType=$itemType, itemPower=$itemPower, command=$command, userId=$userId, userSocialId=$userSocialId, userName=$userName, itemName=$itemName, minDuration=$minDuration, showItem=$showItem)"
    }
}
