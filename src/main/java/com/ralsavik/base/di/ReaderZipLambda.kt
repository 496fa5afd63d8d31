/*
 * Pairs a fixed first value with the result of running the reader on the context.
 */
package com.ralsavik.base.di

internal class ReaderZipLambda<C, T, U>(val reader: Reader<C, U>, val first: T) : (C) -> Pair<T, U> {
    override fun invoke(c: C): Pair<T, U> {
        return first to reader.run(c)
    }
}
