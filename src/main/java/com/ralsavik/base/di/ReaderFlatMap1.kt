/*
 * Runs the reader, builds the next reader from its result, then runs that with the same context.
 */
package com.ralsavik.base.di

internal class ReaderFlatMap1<C, A, B>(val reader: Reader<C, A>, val fa: (A) -> Reader<C, B>) : (C) -> B {
    override fun invoke(c: C) = fa(reader.run(c)).run(c)
}
