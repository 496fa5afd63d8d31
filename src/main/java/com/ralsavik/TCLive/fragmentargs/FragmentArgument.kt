/*
 * Property delegate that reads the fragment argument stored under the property's name and casts it
 * to T unchecked.
 */
package com.ralsavik.TCLive.fragmentargs

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentArgument<T> {
    operator fun getValue(
        thisRef: Fragment,
        property: KProperty<*>
    ): T {
        @Suppress("UNCHECKED_CAST")
        return thisRef.arguments?.get(property.name) as T
    }

}
