/*
 * Three callbacks keyed by an integer variation id: checked, check and unchecked.
 */
package com.pridevan.merchant.Adapter.Interface

interface UpdateCheckBoxInterface
{
    fun checked(variationId: Int)
    fun check(variationId: Int)
    fun unchecked(variationId: Int)
}
