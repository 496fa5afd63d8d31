/*
 * Computes a request signature as the lowercase hex MD5 digest of uid, command, parameters, a
 * fixed string and the device salt, joined in that order.
 */
package com.ralsavik.domainmodule.infra.api.v2

import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.security.MessageDigest

object RequestSigner {
  fun sign(uid: String, cmd: String, devsalt: String, cmdParam: String): String {
    val bos = ByteArrayOutputStream()
    bos.write(uid.toByteArray())
    bos.write(cmd.toByteArray())
    // An empty parameter string adds no bytes.
    if (!TextUtils.isEmpty(cmdParam)) {
      bos.write(cmdParam.toByteArray())
    }
    bos.write("<SIGNATURE_SALT>".toByteArray())
    bos.write(devsalt.toByteArray())
    val md = MessageDigest.getInstance("MD5")
    val array = md.digest(bos.toByteArray())
    val sb = StringBuilder()
    for (aData in array) {
      // Masking with 0xFF turns negative bytes into 0..255, and the padding makes 0x0A come out as
      // 0a, so the 16-byte digest always yields 32 characters.
      var s = Integer.toHexString(aData.toInt() and 0xFF)
      while (s.length < 2) {
        s = "0$s"
      }
      sb.append(s)
    }
    val hash = sb.toString()
    return hash
  }
}
