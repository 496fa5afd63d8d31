/*
 * Property delegate that returns the fragment argument stored under the property's name, or null
 * when the fragment has no arguments or lacks that key.
 */
package com.ralsavik.TCLive.fragmentargs

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class OptionalFragmentArgument<T> {
    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T? {
        @Suppress("UNCHECKED_CAST")
        return if (thisRef.arguments?.containsKey(property.name) == true) {
            thisRef.arguments?.get(property.name) as T
        } else {
            null
        }
    }
}
