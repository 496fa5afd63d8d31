package e.b.c.b.math

/**
 * Constrain a value to lie between two further values.
 *
 * @param value The value to constrain.
 * @param min The lower end of the range into which to constrain.
 * @param max The upper end of the range into which to constrain.
 * @return The constrained value as an `Int`.
 */
fun clamp(value: Int, min: Int, max: Int): Int {
    // Example: clamp(15, 0, 10) returns 10; values already in range pass through unchanged.
    return if (min > value || max < value) {
        if (value < min) min else if (value > max) max else value
    } else {
        value
    }
}
