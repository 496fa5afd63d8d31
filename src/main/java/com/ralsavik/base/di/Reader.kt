/*
 * A reader wraps a function from a context to a result. Each combinator only wraps a small
 * function object around this reader, so no work happens until run is called with a context. That
 * one context is then passed down through every wrapped reader.
 */
package com.ralsavik.base.di

open class Reader<C, A>(val run: (C) -> A) {

    fun <B> map(fa: (A) -> B): Reader<C, B> = Reader(ReaderMap1(this, fa))

    /**
     * The reader returned by fa runs with the same context as this one.
     */
    fun <B> flatMap(fa: (A) -> Reader<C, B>): Reader<C, B> = Reader(ReaderFlatMap1(this, fa))

    fun <C1> local(fd: (C1) -> C): Reader<C1, A> = Reader(ReaderLocal1(this, fd))

    /**
     * Runs this reader first and then other, both with the same context, and pairs their results.
     */
    fun <U> zip(other: Reader<C, U>): Reader<C, Pair<A, U>> = Reader(ReaderZipFlatMap1(this, other))

    companion object Factory {
        /**
         * The context itself as the result.
         */
        @Suppress("UNCHECKED_CAST")
        fun <C> ask(): Reader<C, C> = Reader(ReaderFactoryAsk1 as (C) -> C)

        /**
         * The same value whatever the context.
         */
        @Suppress("UNCHECKED_CAST")
        fun <C, A : Any> pure(value: A): Reader<C, A> = Reader(ReaderFactoryPure1(value) as (C) -> A)
    }
}
