/*
 * AES-CBC encryption and decryption with PKCS5 padding, using a Base64 key passed to the
 * constructor and a Base64 IV kept in a mutable field. The IV starts as a fixed value. Calling
 * init(String) on a Base64 JSON envelope replaces the IV with the envelope's "iv" and returns its
 * "value", so init must run before decrypt for such payloads.
 */
package com.pridevan.merchant.Utilities

import java.io.UnsupportedEncodingException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

open class AESUtils(key:String) {

    var ENCRYPTION_KEY = key
    var ENCRYPTION_IV = ""

    init{
        ENCRYPTION_IV = "D8x%8?+PphP@t_vC"
    }

    fun init(encrypt: String):String {
        val encodedString = String(Base64.decode(encrypt))
        val decoded: JSONObject = JSONObject(encodedString)
        // The IV taken here is shared state: every later encrypt and decrypt on this instance uses
        // it.
        ENCRYPTION_IV = decoded.get("iv").toString()
        return decoded.get("value").toString();
    }

    fun encrypt(src: String): String {
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(), makeIv())
            return org.apache.commons.codec.binary.Base64.encodeBase64String(cipher.doFinal(src.toByteArray()))
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }


    /**
     * Unlike encrypt, any failure (bad padding, wrong key, malformed Base64) is logged and
     * returned as an empty string instead of thrown.
     */
    fun decrypt(src: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, makeKey(), makeIv())
            String(cipher.doFinal(Base64.decode(src.toByteArray())))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun makeIv(): AlgorithmParameterSpec? {
        try {
            // The IV string is Base64-decoded, so it must yield 16 bytes for AES-CBC; otherwise
            // cipher.init in the callers throws.
            return IvParameterSpec(Base64.decode(ENCRYPTION_IV.toByteArray()))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    fun makeKey(): Key? {
        try {
            return SecretKeySpec(Base64.decode(ENCRYPTION_KEY.toByteArray()), "AES")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    fun parseDecrypt(decrypt: String): String {
        // Removes every "i:" and ";" wherever they occur, e.g. "i:42;" becomes "42".
        return decrypt.replace("i:", "").replace(";", "")
    }

}
