package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.Utilities.Utils

/**
 * Builds or updates a purchase-order line from an inventory entry, its taxes and a discount.
 */
class ItemData {
    var inventoryId = 0
    var variationId = 0
    var variationName = ""
    var variationType = ""
    var itemId=0
    var itemName = ""
    var iName = ""
    var qty = 0f
    var type = ""
    var buyingPrice = 0.0
    var sellingPrice = 0.0
    var mrp = 0.0
    var price = 0.0
    var taxrate = 0.0
    var tax1 = 0.0
    var discountEntered = 0.0
    var discountPrice = 0.0
    var amount = 0.0
    var due = 0.00
    var mTemp = HashMap<Int, TaxModel.Data.Taxes>()
    var mTax = ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>()
    var mTaxFiltered = ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>()
    var location_id = 0
    var tType = ""
    var itemdetail: InventoryItemsModel.Data.Inventory? = null

    fun addItemData(
        itemDetails: InventoryItemsModel.Data.Inventory?,
        buyPrice: Double, sellPrice: Double, mrp: Double, discount: Double, qunty: Float,
        itemname: String, dtype: String, position: String, data: ItemModelClass?, mAddItemList: ArrayList<ItemModelClass>,
        locationId: Int, temp: HashMap<Int, TaxModel.Data.Taxes>, tax: ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>
    ): ItemModelClass {
        // Inclusive taxes are used only when every tax is inclusive, otherwise only the additive ones
        var inclusive = true
        buyingPrice = buyPrice
        discountEntered = discount
        qty = qunty
        price = qty * buyingPrice
        mTemp = temp
        mTax = tax
        // One non-inclusive tax is enough to switch the line to additive taxes.
        for (data2 in mTemp.keys) {
            var data1 = mTemp[data2]
            // Throws if a key maps to null.
            if (data1!!.inclusionType != "inclusive"){
                inclusive=false
            }
        }

        for (data2 in mTemp.keys) {
            var data1 = mTemp[data2]
            var it1=data1!!.id
            var it2=data1.name
            var it3 = data1.rate
            var it4 = data1.inclusionType
            // Taxes that are neither "inclusive" nor "additive" are never counted. The chosen ones
            // are appended to the caller's list passed as tax, since mTax refers to it.
            if (inclusive && it4=="inclusive"){
                tax1 +=it3!!.toDouble()
                mTax.add(CreatePurchaseOrderModel.Item.TaxDetail(it1,it2,it3.toDouble(),it4))
                tType=it4
            }else if(!inclusive && it4=="additive"){
                tax1 +=it3!!.toDouble()
                mTax.add(CreatePurchaseOrderModel.Item.TaxDetail(it1,it2,it3.toDouble(),it4))
                tType=it4
            }
        }

        // With no taxes tType stays empty, so the additive path runs.
        if (tType != "inclusive") {
            // Rounds to two decimals, e.g. 1.234 becomes 1.23.
            taxrate = Math.round(
                Utils.findAdditiveTax(
                    price.toFloat(),
                    tax1.toFloat()
                ) * 100.0
            ) / 100.0
        }else{
            taxrate = Math.round(
                Utils.findInclusiveTax(
                    price.toFloat(),
                    tax1.toFloat()
                ) * 100.0
            ) / 100.0
        }



        if (dtype == "Percentage") {
            // A percentage discount includes additive tax, e.g. price 100, taxrate 18, 10% gives
            // 11.8.
            discountPrice = (price +(if (tType != "inclusive") taxrate else 0.0)) * discount / 100

        } else {
            discountPrice = discount
        }

        // Same example: 100 - 11.8 + 18 = 106.2. Inclusive tax already sits inside the price, so
        // it is not added.
        amount = qty * buyingPrice - discountPrice
        amount=if (tType != "inclusive")amount+taxrate else amount
        // For inclusive taxes the stored price is net of tax.
        price=if(tType != "inclusive")price else (price-taxrate)
        due = amount
        itemName = itemname
        itemdetail = itemDetails
        // Throws if itemDetails or any of these fields is null.
        inventoryId = itemDetails!!.id!!
        variationId = itemDetails.variationId!!
        variationName = itemDetails.variationName!!
        variationType=itemDetails.variationType!!
        itemId=itemDetails.itemId!!
        iName = itemDetails.itemName!!
        sellingPrice = sellPrice
        this.mrp = mrp
        type = dtype
        location_id = locationId
        // When data is non-null, the entry at position is updated in place. position must parse as
        // an index within mAddItemList.
        var item = if (data != null) {
            mAddItemList[position.toInt()]
        } else {
            ItemModelClass()
        }
        return itemObj(item)
    }

    fun itemObj(item: ItemModelClass): ItemModelClass {
        item.inventory_id = inventoryId
        item.variation_id = variationId
        item.variation_name = variationName
        item.variation_type=variationType
        item.item_id=itemId
        item.location_id=location_id
        item.itemName = itemName
        item.item_name = iName
        item.quantity = qty
        item.buying_price = buyingPrice
        item.selling_price = sellingPrice
        item.mrp = mrp
        item.tax_amount = taxrate
        item.discount_entered = discountEntered
        item.discount_value = discountPrice
        item.discount_type = type
        // amount receives the price before discount. The discounted total goes to total_due.
        item.amount = price
        item.taxes = mTemp
        item.tax_details = mTax
        item.total_due = due
        item.item_details = itemdetail
        return item
    }
}
