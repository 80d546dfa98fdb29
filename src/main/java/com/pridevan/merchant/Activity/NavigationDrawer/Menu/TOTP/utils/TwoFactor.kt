package com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP.utils

import org.apache.commons.codec.binary.Hex

object TwoFactor {
    /** Lower-case hex of the bytes, the key form TOTP.getOTP takes: {0x1f, 0xa0} gives "1fa0". */
    fun byteArrayToHexString(bytes: ByteArray): String = Hex.encodeHexString(bytes)
}
