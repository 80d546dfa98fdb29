package com.pridevan.merchant.Utilities

/**
 * The Base64 decoding AESUtils calls, delegating to commons-codec (which skips characters outside
 * the alphabet).
 */
object Base64 {
    fun decode(value: String): ByteArray = org.apache.commons.codec.binary.Base64.decodeBase64(value)

    fun decode(value: ByteArray): ByteArray = org.apache.commons.codec.binary.Base64.decodeBase64(value)
}
