/*
 * Computes an order item's tax for a quantity, summing additive rates and, optionally, extracting
 * inclusive ones.
 */
package com.pridevan.merchant.Utilities

import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel

object TaxUtils {


    fun getTax(item: PurchaseOrderModel.Data.PurchaseOrder.Item,qty:Double, showInclusive: Boolean = false): Double {
        var additive = 0.0
        var inclusive = 0.0
        for (tax in item.tax_details) {
            when (tax.tax_inclusion_type) {
                "additive" -> additive += item.single_quantity_amount * qty * (tax.tax_rate * 0.01)
                "inclusive" -> if (showInclusive) inclusive += item.single_quantity_amount * qty * tax.tax_rate / (100 + tax.tax_rate)
            }
        }
        // Any positive additive total wins and inclusive tax is used only otherwise, e.g. amount
        // 100, qty 2, inclusive rate 10 gives 200*10/110 ≈ 18.18.
        return if (additive > 0) additive else inclusive
    }
}
