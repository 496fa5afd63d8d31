/*
 * Constant function for pure that ignores its argument and returns the stored value.
 */
package com.ralsavik.base.di

internal class ReaderFactoryPure1(private val value: Any) : (Any) -> Any {
    override fun invoke(value: Any) = this.value
}
