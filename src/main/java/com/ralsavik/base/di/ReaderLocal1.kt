/*
 * Converts the outer context through fd before running the wrapped reader.
 */
package com.ralsavik.base.di

internal class ReaderLocal1<C1, C2, A>(val reader: Reader<C2, A>, val fd: (C1) -> C2) : (C1) -> A {
    override fun invoke(c1: C1): A = reader.run(fd(c1))
}
