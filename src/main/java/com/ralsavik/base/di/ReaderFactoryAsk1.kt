/*
 * Identity function that ask uses to return the context unchanged.
 */
package com.ralsavik.base.di

internal object ReaderFactoryAsk1 : (Any) -> Any {
    override fun invoke(value: Any): Any = value
}
