/*
 * Computes one purchase-order line from a chosen inventory item. addItemData stores the price,
 * quantity, discount and checked taxes in this object's fields, then derives the tax, the
 * discount, the net price and the total due. It hands off to itemObj, which copies the fields onto
 * an ItemModelClass. That model is either the caller's existing list entry, when editing, or a
 * fresh one.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.Utilities.Utils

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
    var taxAmount = 0.0
    /**
     * Sum of the rates of the applied taxes, passed to the Utils tax helpers; addItemData adds to
     * it.
     */
    var totalTaxRate = 0.0
    var discountEntered = 0.0
    var discountPrice = 0.0
    var amount = 0.0
    /**
     * Discounted total including any additive tax; copied to total_due.
     */
    var due = 0.00
    /**
     * Checked taxes keyed by Int; replaced by the map passed to addItemData.
     */
    var mCheckedTaxes = HashMap<Int, TaxModel.Data.Taxes>()
    /**
     * addItemData points this at the caller's list and appends to it, so the caller's list grows
     * too.
     */
    var mTax = ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>()
    var mTaxFiltered = ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>()
    var location_id = 0
    /**
     * Inclusion type of the last tax applied; it selects inclusive or additive arithmetic below.
     */
    var taxType = ""
    var itemdetail: InventoryItemsModel.Data.Inventory? = null

    /**
     * Fills this object from the inputs and returns the populated model; position must parse as an
     * Int index into mAddItemList whenever data is non-null.
     */
    fun addItemData(
        itemDetails: InventoryItemsModel.Data.Inventory?,
        buyPrice: Double, sellPrice: Double, mrp: Double, discount: Double, quantity: Float,
        itemname: String, discountType: String, position: String, data: ItemModelClass?, mAddItemList: ArrayList<ItemModelClass>,
        locationId: Int, checkedTaxes: HashMap<Int, TaxModel.Data.Taxes>, tax: ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>
    ): ItemModelClass {
        // Inclusive taxes are used only when every tax is inclusive, otherwise only the additive ones
        var inclusive = true
        buyingPrice = buyPrice
        discountEntered = discount
        qty = quantity
        // Gross line price before discount, e.g. qty 2 at 50 gives 100.
        price = qty * buyingPrice
        mCheckedTaxes = checkedTaxes
        mTax = tax
        for (taxKey in mCheckedTaxes.keys) {
            var checkedTax = mCheckedTaxes[taxKey]
            // Any tax that is not inclusive turns off inclusive mode.
            if (checkedTax!!.inclusionType != "inclusive"){
                inclusive=false
            }
        }

        for (taxKey in mCheckedTaxes.keys) {
            var checkedTax = mCheckedTaxes[taxKey]
            var taxId=checkedTax!!.id
            var taxName=checkedTax.name
            var rate = checkedTax.rate
            var inclusionType = checkedTax.inclusionType
            // Taxes whose inclusionType is neither inclusive nor additive are skipped in both
            // modes.
            if (inclusive && inclusionType=="inclusive"){
                totalTaxRate +=rate!!.toDouble()
                // Appends to the caller's tax list, since mTax refers to the same object.
                mTax.add(CreatePurchaseOrderModel.Item.TaxDetail(taxId,taxName,rate.toDouble(),inclusionType))
                taxType=inclusionType
            }else if(!inclusive && inclusionType=="additive"){
                totalTaxRate +=rate!!.toDouble()
                mTax.add(CreatePurchaseOrderModel.Item.TaxDetail(taxId,taxName,rate.toDouble(),inclusionType))
                taxType=inclusionType
            }
        }

        // With no taxes taxType stays empty, so the additive path runs.
        if (taxType != "inclusive") {
            // Rounded to two decimals by rounding the value in hundredths.
            taxAmount = Math.round(
                Utils.findAdditiveTax(
                    price.toFloat(),
                    totalTaxRate.toFloat()
                ) * 100.0
            ) / 100.0
        }else{
            taxAmount = Math.round(
                Utils.findInclusiveTax(
                    price.toFloat(),
                    totalTaxRate.toFloat()
                ) * 100.0
            ) / 100.0
        }



        if (discountType == "Percentage") {
            // A percentage discount includes additive tax, e.g. price 100, taxAmount 18, 10% gives
            // 11.8.
            discountPrice = (price +(if (taxType != "inclusive") taxAmount else 0.0)) * discount / 100

        } else {
            discountPrice = discount
        }

        // Inclusive tax is already inside the price, so only additive tax is added, e.g. price
        // 100, discount 10 and additive taxAmount 18 give 108.
        amount = qty * buyingPrice - discountPrice
        amount=if (taxType != "inclusive")amount+taxAmount else amount
        // For inclusive tax the stored price is the pre-tax part, e.g. 100 with taxAmount 15
        // becomes 85.
        price=if(taxType != "inclusive")price else (price-taxAmount)
        due = amount
        itemName = itemname
        itemdetail = itemDetails
        // The !! operators make itemDetails and these fields mandatory; a null throws
        // NullPointerException.
        inventoryId = itemDetails!!.id!!
        variationId = itemDetails.variationId!!
        variationName = itemDetails.variationName!!
        variationType=itemDetails.variationType!!
        itemId=itemDetails.itemId!!
        iName = itemDetails.itemName!!
        sellingPrice = sellPrice
        this.mrp = mrp
        type = discountType
        location_id = locationId
        // When editing, data only signals that mode; the existing list entry is overwritten in
        // place rather than copied.
        var item = if (data != null) {
            mAddItemList[position.toInt()]
        } else {
            ItemModelClass()
        }
        return itemObj(item)
    }

    /**
     * Copies this object's fields onto item and returns the same instance; amount receives the net
     * price, while the discounted total goes to total_due.
     */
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
        item.tax_amount = taxAmount
        item.discount_entered = discountEntered
        item.discount_value = discountPrice
        item.discount_type = type
        item.amount = price
        item.taxes = mCheckedTaxes
        item.tax_details = mTax
        item.total_due = due
        item.item_details = itemdetail
        return item
    }
}
