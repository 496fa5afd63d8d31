/*
 * Writes a value into a Bundle under the name of a Kotlin property, picking the typed put call
 * from the value's runtime type. FragmentArgument and OptionalFragmentArgument read values back by
 * that same property name.
 */
package com.ralsavik.TCLive.fragmentargs

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import androidx.core.app.BundleCompat
import java.io.Serializable
import kotlin.reflect.KProperty

fun <T> Bundle.putBundleValue(property: KProperty<*>, value: T?) {
    // A null value writes nothing, so the key stays absent and OptionalFragmentArgument later
    // returns null for it.
    value?.apply {
        // The first matching branch wins, so order matters: String is caught before CharSequence,
        // and a class that is both Parcelable and Serializable is stored as Parcelable.
        when (value) {
            is Bundle -> {
                putBundle(property.name, value)
            }
            is String -> {
                putString(property.name, value)
            }
            is Int -> {
                putInt(property.name, value)
            }
            is IntArray -> {
                putIntArray(property.name, value)
            }
            is Short -> {
                putShort(property.name, value)
            }
            is ShortArray -> {
                putShortArray(property.name, value)
            }
            is Long -> {
                putLong(property.name, value)
            }
            is LongArray -> {
                putLongArray(property.name, value)
            }
            is Boolean -> {
                putBoolean(property.name, value)
            }
            is BooleanArray -> {
                putBooleanArray(property.name, value)
            }
            is Byte -> {
                putByte(property.name, value)
            }
            is ByteArray -> {
                putByteArray(property.name, value)
            }
            is Char -> {
                putChar(property.name, value)
            }
            is CharArray -> {
                putCharArray(property.name, value)
            }
            is CharSequence -> {
                putCharSequence(property.name, value)
            }
            is Float -> {
                putFloat(property.name, value)
            }
            is FloatArray -> {
                putFloatArray(property.name, value)
            }
            is Binder -> {
                val boxed = value as IBinder
                BundleCompat.putBinder(this@putBundleValue, property.name, boxed)
            }
            is Parcelable -> {
                putParcelable(property.name, value)
            }
            is Serializable -> {
                putSerializable(property.name, value)
            }
            else -> {
                // A value that matches none of the branches above throws here instead of being
                // skipped silently.
                throw IllegalArgumentException("this type not supported")
            }
        }
    }
}
