/*
 * Immutable value holding a user's two ids, screen name, display name and thumbnail URL; toString
 * lists all five properties.
 */
package app.ids.user

data class UserOverView(
        val userId: String,
        val socialId: String,
        val screenName: String,
        val name: String,
        val thumbnailUrl: String
) {
    override fun toString(): String {
        return "UserOverView(userId=$userId, socialId=$socialId, screenName=$screenName, name=$name, thumbnailUrl=$thumbnailUrl)"
    }
}
