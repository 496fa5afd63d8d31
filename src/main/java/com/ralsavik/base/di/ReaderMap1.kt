/*
 * Applies fa to the wrapped reader's result for the given context.
 */
package com.ralsavik.base.di

internal class ReaderMap1<C, A, B>(val reader: Reader<C, A>, val fa: (A) -> B) : (C) -> B {
    override fun invoke(c: C): B = fa(reader.run(c))
}
