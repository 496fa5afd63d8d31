package com.ralsavik.base.di

/**
 * Defers building an A until a context C is supplied to run.
 */
open class Reader<C, A>(val run: (C) -> A) {

}
