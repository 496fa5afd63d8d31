/*
 * Turns a Boolean grant result into a call to grantedFun when true or notGrantedFun when false.
 */
package com.ralsavik.base.utils.permission

internal class OverlayPermissionResultCallback(private val grantedFun: () -> Unit, private val notGrantedFun: () -> Unit) :
        (Boolean) -> Unit {
    override fun invoke(grant: Boolean) {
        if (grant) grantedFun() else notGrantedFun()
    }
}
