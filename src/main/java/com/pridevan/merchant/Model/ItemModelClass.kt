package com.pridevan.merchant.Model

import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel

/**
 * One line of a purchase order being built on the device, filled by ItemData and
 * OrderLevelDiscount. amount holds the price before discount and total_due the line total; itemName
 * is the display text "item variation - price", item_name the item's own name.
 */
class ItemModelClass {
    var inventory_id: Int = 0
    var variation_id: Int = 0
    var variation_name: String = ""
    var variation_type: String = ""
    var item_id: Int = 0
    var location_id: Int = 0
    var itemName: String = ""
    var item_name: String = ""
    var quantity: Float = 0f
    var buying_price: Double = 0.0
    var selling_price: Double = 0.0
    var mrp: Double = 0.0
    var tax_amount: Double = 0.0
    var discount_entered: Double = 0.0
    var discount_value: Double = 0.0
    var discount_type: String = ""
    var amount: Double = 0.0
    var total_due: Double = 0.0
    var taxes: HashMap<Int, TaxModel.Data.Taxes> = HashMap()
    var tax_details: ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>? = null
    var item_details: InventoryItemsModel.Data.Inventory? = null
}
