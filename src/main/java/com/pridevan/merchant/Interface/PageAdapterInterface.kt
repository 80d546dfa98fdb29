/*
 * Declares four parameterless callbacks, one per option, for an implementer to supply.
 */
package com.pridevan.merchant.Interface

interface PageAdapterInterface {
    fun optionA()
    fun optionB()
    fun optionC()
    fun optionD()
}
