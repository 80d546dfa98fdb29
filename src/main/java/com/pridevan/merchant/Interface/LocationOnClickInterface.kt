/*
 * Click callback that reports an untyped nullable id, a name, a position and the nullable clicked
 * view.
 */
package com.pridevan.merchant.Interface

import android.view.View

interface LocationOnClickInterface {
    fun clicked(id: Any?, name: String?, position: Int, view: View?)
}
