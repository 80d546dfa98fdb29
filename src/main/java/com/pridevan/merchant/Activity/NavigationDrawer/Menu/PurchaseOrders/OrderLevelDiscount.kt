/*
 * Spreads an order-level discount over every line of the list and recomputes each line's tax, net
 * amount and total due. Each updated line goes to the callback with its index. A percentage
 * applies per line to buying price times quantity. A flat amount is split equally by count.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.Utilities.Utils

public fun discountCalculation(
    type: String, discount: Double, count: Int, mAddItemList: ArrayList<ItemModelClass>,
    callback: OrderLevelDiscountInterface) {

    for (i in mAddItemList.indices) {
        var quantity = mAddItemList[i].quantity
        var buying_price = mAddItemList[i].buying_price
        // E.g. 10% at price 50 with qty 2 gives 10; a flat 30 with count 3 gives 10 per line.
        var orderDiscount =
            if (type == "Percentage") (buying_price * discount) * quantity / 100 else if (count > 1) discount / count else discount
        var price =((mAddItemList[i].buying_price) * (quantity)) - orderDiscount
        var totalTax = 0.0
        var taxType = ""
        var taxRate = 0.0
        var taxDetails = mAddItemList[i].tax_details!!
        for (tax in taxDetails.indices) {
            // Rates are summed, but the inclusion type comes from the last detail; an empty list
            // leaves it blank, so the tax is zero.
            taxType =  taxDetails[tax].tax_inclusive_type!!
            taxRate =taxDetails[tax].tax_rate!!
            totalTax += taxRate
        }

        // Inclusive tax is taken out of the discounted price; additive tax is added on top in
        // totalDue.
        if (taxType == "inclusive") {
            totalTax =
                Math.round(Utils.findInclusiveTax(price.toFloat(), totalTax.toFloat()) * 100.0) / 100.0
            price -= totalTax
        } else if(taxType == "additive") {
            totalTax =
                Math.round(Utils.findAdditiveTax(price.toFloat(), totalTax.toFloat()) * 100.0) / 100.0
        }else{
            totalTax =0.0
        }

        val totalDue =  price + totalTax


        // item is the list entry itself, so the new values are already in mAddItemList when the
        // callback runs.
        var item=mAddItemList[i]
        item.inventory_id =  mAddItemList[i].inventory_id
        item.variation_id =  mAddItemList[i].variation_id
        item.variation_name = mAddItemList[i].variation_name
        item.variation_type= mAddItemList[i].variation_type
        item.item_id=mAddItemList[i].item_id
        item.location_id= mAddItemList[i].location_id
        item.itemName =mAddItemList[i].itemName
        item.item_name = mAddItemList[i].item_name
        item.quantity = mAddItemList[i].quantity
        item.buying_price = mAddItemList[i].buying_price
        item.selling_price =  mAddItemList[i].selling_price
        item.mrp =  mAddItemList[i].mrp
        item.tax_amount = totalTax
        item.discount_entered = orderDiscount
        item.discount_value = orderDiscount
        item.discount_type = type
        item.amount = price
        item.taxes =  mAddItemList[i].taxes
        item.tax_details = mAddItemList[i].tax_details
        item.total_due = totalDue
        item.item_details =  mAddItemList[i].item_details

        // Called once per line in list order; an empty list makes no calls.
        callback.calculation(i,item)
    }
}
