/*
 * Immutable pair of integer width and height, compared by value.
 */
package app.camera.size

data class Size(val width: Int, val height: Int)
