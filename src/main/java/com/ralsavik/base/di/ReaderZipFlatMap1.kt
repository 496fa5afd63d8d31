/*
 * Runs the first reader, then wraps the second reader with that result so both values come back
 * paired from one context.
 */
package com.ralsavik.base.di

internal class ReaderZipFlatMap1<C, T, U>(val reader: Reader<C, T>, val other: Reader<C, U>) : (C) -> Pair<T, U> {
    override fun invoke(c: C): Pair<T, U> {
        val t = reader.run(c)
        return Reader(ReaderZipLambda(other, t)).run(c)
    }
}
