/*
 * Shows a full-screen dialog for adding an item line to a purchase order or editing an existing
 * one, and hands the result to an AddItemIterface. initDialog must run first: it inflates the
 * layout, binds the views, fills them from data when editing and loads the tax list through
 * itemTaxDetails. Picking an item in ItemsDialog fills in the prices and reloads the tax list with
 * that item's taxes. It also resets the checked taxes and rate totals that checked() and
 * unchecked() keep and report to TaxInfoInterface. The add button validates the entries in a fixed
 * order, shows a toast on the first failure, and otherwise builds the line with
 * ItemData.addItemData, passes it to the callback and dismisses.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.ItemsDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.ItemCallback
import com.pridevan.merchant.Adapter.Helper
import com.pridevan.merchant.Adapter.Interface.CheckTaxInterface
import com.pridevan.merchant.Adapter.Interface.PurchaseOrderTaxListAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.AclUtils
import com.pridevan.merchant.Utilities.PurchaseOrderACL
import com.pridevan.merchant.Utilities.Utils
import com.weiwangcn.betterspinner.library.BetterSpinner

import java.text.NumberFormat
import java.util.Locale

import org.json.JSONException

import retrofit2.Response

/**
 * data is null for a new line and holds the record being edited otherwise, with taxAddEdit giving
 * that record's taxes. mAddItemList, position and locationID are only passed on to
 * ItemData.addItemData, and callback receives the running inclusive and exclusive rate totals.
 */
class AddItemModal(val mContext: Context, var data: ItemModelClass?, val locationID: Int, var taxAddEdit: HashMap<Int, TaxModel.Data.Taxes>, var mAddItemList: ArrayList<ItemModelClass>, var position: String, var callback: TaxInfoInterface) {

    /**
     * Running sums of the checked tax rates, split by inclusionType. An item pick starts them
     * over.
     */
    var addTax = 0.0
    var incTax = 0.0

    lateinit var dialog: Dialog
    lateinit var mAddItem: Button
    lateinit var mItem: EditText
    lateinit var mQuantity: EditText
    lateinit var mBuyingPrice: EditText
    lateinit var mSellingPrice: EditText
    lateinit var mMRP: EditText
    lateinit var mDiscountValue: EditText
    lateinit var mDiscountType: BetterSpinner
    val discountList = ArrayList<String>()
    lateinit var mSelectTaxText: TextView
    lateinit var mTaxList: ListView
    lateinit var mToolBar: Toolbar

    var taxes = HashMap<Int, TaxModel.Data.Taxes>()

    val api = Api()

    var selectedItemDetails: InventoryItemsModel.Data.Inventory? = null
    val itemList: ArrayList<String> = ArrayList()
    val mItemList: ArrayList<InventoryItemsModel.Data.Inventory> = ArrayList()
    val mItemHmap: HashMap<String, Int> = HashMap()

    var lastPage = 1
    var currentPage = 1

    var mTax: ArrayList<CreatePurchaseOrderModel.Item.TaxDetail> = ArrayList()
    /**
     * The taxes currently checked in the list, keyed by tax id. Together with addTax, incTax and
     * sum, this is updated through checked() and unchecked() and cleared by an item pick.
     */
    var mCheckedTaxes: HashMap<Int, TaxModel.Data.Taxes> = HashMap()
    /**
     * Total of all checked rates, inclusive and exclusive together; unlike addTax and incTax it is
     * not reported through callback.
     */
    var sum = 0.0
    var mItemEditName = ""

    /**
     * Builds, shows and returns the dialog. The view fields are lateinit, so no other method here
     * that touches them, itemTaxDetails included, may run before this one.
     */
    fun initDialog(addItemCallback: AddItemIterface): Dialog {
        dialog = Dialog(mContext, R.style.AppTheme)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.purchase_order_additem_dialog)
        dialog.show()
        var discountTypeSpinnerPosition = 0
        // These two labels are what the add handler compares the dropdown text against, so they
        // must match exactly.
        discountList.add("Percentage")
        discountList.add("Fixed")

        mToolBar = dialog.findViewById<Toolbar>(R.id.dialog_toolbar)
        mToolBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

            }


        })

        // Must come after setContentView, since findViewById looks up the inflated layout, and
        // before the edit prefill below that writes into these views.
        initViews(dialog)

        // Edit mode: quantity is shown through toFloat, so 3 appears as 3.0, and the !! reads
        // expect the record to carry all prices and the entered discount.
        data?.let {
            mItem.setText(it.itemName)
            mQuantity.setText(it.quantity.toFloat().toString())
            mBuyingPrice.setText(it.buying_price!!.toString())
            mSellingPrice.setText(it.selling_price!!.toString())
            mMRP.setText(it.mrp!!.toString())
            mDiscountValue.setText(it.discount_entered!!.toString())
            mDiscountType.setText(it.discount_type)
        }

        api.initialization()
        // Loads the tax list, passing the edited record's taxes so the adapter gets their ids.
        itemTaxDetails(taxAddEdit)

        // Lets an edit be saved without picking the item again, since the add handler builds the
        // item name from selectedItemDetails.
        data?.let {
            selectedItemDetails = it.item_details
        }

        // The item field opens ItemsDialog instead of taking typed text, and the chosen inventory
        // entry becomes selectedItemDetails.
        mItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var itemsDialog = ItemsDialog(mContext, object : ItemCallback {
                    override fun itemSelected(item: InventoryItemsModel.Data.Inventory) {
                        // The text has the form name, variation, dash, price, e.g. "Rice 1kg -
                        // 60"; the same string is rebuilt from selectedItemDetails when the line
                        // is saved.
                        mItem.setText(item!!.itemName + " " + item.variationName + " - " + item.price)
                        mBuyingPrice.setText(Utils.priceWithDecimal(item.buyingPrice).toString())
                        mSellingPrice.setText(Utils.priceWithDecimal(item.price).toString())
                        mMRP.setText(Utils.priceWithDecimal(item.mrp).toString())
                        selectedItemDetails = item
                        mItemEditName = item.itemName + " " + item.variationName + " - " + item.price
                        val itemTaxes = item.tax

                        // Item taxes keyed by their position in the list
                        val map = HashMap<Int, TaxModel.Data.Taxes>()
                        itemTaxes?.let { list ->
                            list.forEachIndexed { index, tax ->
                                map[index] = tax
                            }
                        }

                        // Only the ids of the map's values are read, so index keys are enough
                        // here. The taxes checked for the item picked before are dropped first.
                        mCheckedTaxes.clear()
                        addTax = 0.0
                        incTax = 0.0
                        sum = 0.0
                        // Reloads the whole tax list from the server for the new item; totals
                        // reach callback again only when a box is checked or unchecked.
                        itemTaxDetails(map)

                    }

                })
                itemsDialog.show()
            }

        })

        val adapter = ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, discountList)
        mDiscountType.setAdapter(adapter)

        mDiscountType.setOnItemClickListener { parent, view, pos, id ->
            discountTypeSpinnerPosition = pos
        }

        // The same dialog serves both modes, and only the button label tells them apart.
        if (data == null) {
            mAddItem.text = "ADD ITEM"
        } else {
            mAddItem.text = "SAVE ITEM"
        }


        // Checks run in order and stop at the first failure with a toast: item chosen, quantity,
        // buying price, then discount. A parse error anywhere jumps to the catch.
        mAddItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (!mItem.text.isEmpty()) {
                        // An empty quantity or the entry 0 is refused here.
                        if (!mQuantity.text.isEmpty() && mQuantity.text.toString() != "0") {
                            if (!mBuyingPrice.text.isEmpty() && mBuyingPrice.text.toString() != "0") {
                                // A discount is checked against its type only if it parses above
                                // 0. US format is used, so "1,000" reads as 1000. An empty or zero
                                // discount goes to the last else and saves without needing a type.
                                if (mDiscountValue.text.isNotEmpty() && NumberFormat.getNumberInstance(Locale.US).parse(mDiscountValue.text.toString()).toDouble() > 0) {
                                    if (mDiscountType.text.isNotEmpty()) {
                                        // Percentage discounts may be at most 100, e.g. 100 passes
                                        // and 100.5 is refused with the toast below.
                                        if (mDiscountType.text.toString() == "Percentage") {
                                            if (mDiscountValue.text.toString().toDouble() <= 100) {


                                                val buyingPrice = NumberFormat.getNumberInstance(Locale.US).parse(mBuyingPrice.text.toString()).toDouble()

                                                val sellingPrice = NumberFormat.getNumberInstance(Locale.US).parse(mSellingPrice.text.toString()).toDouble()


                                                val mrp = NumberFormat.getNumberInstance(Locale.US).parse(mMRP.text.toString()).toDouble()


                                                val discountValue = if (mDiscountValue.text.isNotEmpty()) NumberFormat.getNumberInstance(Locale.US).parse(mDiscountValue.text.toString()).toDouble() else 0.0


                                                // Quantity is read as a Float while the prices are
                                                // Doubles, and both are passed to addItemData as
                                                // they are.
                                                val quantity = mQuantity.text.toString().toFloat()


                                                val itemName = selectedItemDetails!!.itemName + " " + selectedItemDetails!!.variationName + " - " + selectedItemDetails!!.price

                                                val discountType = mDiscountType.text.toString()


                                                // mCheckedTaxes carries the taxes currently checked in the
                                                // list, together with the edited record and its
                                                // position.
                                                val items = ItemData().addItemData(selectedItemDetails, buyingPrice, sellingPrice, mrp, discountValue, quantity, itemName, discountType, position, data, mAddItemList, locationID, mCheckedTaxes, mTax)

                                                // The callback runs before dismiss, so the caller
                                                // receives the line while the dialog is still open.
                                                addItemCallback.items(items)
                                                dialog.dismiss()
                                            } else {
                                                Toast.makeText(
                                                        mContext,
                                                        "Enter discount percentage less than 100",
                                                        Toast.LENGTH_SHORT
                                                ).show()
                                            }

                                        } else {
                                            // The bill amount is buying price times quantity, e.g.
                                            // 50 × 3 = 150, and it is the upper limit for a fixed
                                            // discount.
                                            val billAmount = NumberFormat.getNumberInstance(Locale.US).parse(mBuyingPrice.text.toString()).toDouble() * mQuantity.text.toString().toFloat()

                                            if (mDiscountType.text.toString() == "Fixed") {
                                                // With that bill of 150, a fixed discount of 150 is
                                                // saved and 160 gets the toast below.
                                                if (mDiscountValue.text.toString().toDouble() <= billAmount) {


                                                    val buyingPrice = NumberFormat.getNumberInstance(Locale.US).parse(mBuyingPrice.text.toString()).toDouble()


                                                    val sellingPrice = NumberFormat.getNumberInstance(Locale.US).parse(mSellingPrice.text.toString()).toDouble()


                                                    val mrp = NumberFormat.getNumberInstance(Locale.US).parse(mMRP.text.toString()).toDouble()


                                                    val discountValue = if (mDiscountValue.text.isNotEmpty()) NumberFormat.getNumberInstance(Locale.US).parse(mDiscountValue.text.toString()).toDouble() else 0.0


                                                    val quantity = mQuantity.text.toString().toFloat()

                                                    val itemName = selectedItemDetails!!.itemName + " " + selectedItemDetails!!.variationName + " - " + selectedItemDetails!!.price

                                                    val discountType = mDiscountType.text.toString()
                                                    val items = ItemData().addItemData(selectedItemDetails, buyingPrice, sellingPrice, mrp, discountValue, quantity, itemName, discountType, position, data, mAddItemList, locationID, mCheckedTaxes, mTax)
                                                    addItemCallback.items(items)
                                                    dialog.dismiss()
                                                } else {
                                                    Toast.makeText(
                                                            mContext,
                                                            "Enter discount value less than total amount",
                                                            Toast.LENGTH_SHORT
                                                    ).show()
                                                }
                                            }
                                        }
                                    } else {
                                        Toast.makeText(
                                                mContext,
                                                "Select Discount Type",
                                                Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {


                                    // No positive discount: the line is built with the parsed
                                    // value, 0.0 when the field is empty, and whatever type text
                                    // the dropdown holds.
                                    val buyingPrice = NumberFormat.getNumberInstance(Locale.US).parse(mBuyingPrice.text.toString()).toDouble()


                                    val sellingPrice = NumberFormat.getNumberInstance(Locale.US).parse(mSellingPrice.text.toString()).toDouble()


                                    val mrp = NumberFormat.getNumberInstance(Locale.US).parse(mMRP.text.toString()).toDouble()


                                    val discountValue = if (mDiscountValue.text.isNotEmpty()) NumberFormat.getNumberInstance(Locale.US).parse(mDiscountValue.text.toString()).toDouble() else 0.0


                                    val quantity = mQuantity.text.toString().toFloat()

                                    val itemName = selectedItemDetails!!.itemName + " " + selectedItemDetails!!.variationName + " - " + selectedItemDetails!!.price

                                    val discountType = mDiscountType.text.toString()


                                    val items = ItemData().addItemData(selectedItemDetails, buyingPrice, sellingPrice, mrp, discountValue, quantity, itemName, discountType, position, data, mAddItemList, locationID, mCheckedTaxes, mTax)
                                    addItemCallback.items(items)
                                    dialog.dismiss()
                                }
                            } else {
                                Toast.makeText(
                                        mContext,
                                        "Buying Price should be greater than 0",
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                    mContext,
                                    "Quantity should be greater than 0",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(mContext, "Select Item", Toast.LENGTH_SHORT).show()

                    }
                } catch (e: java.lang.Exception) {
                    // A field that does not parse, such as an emptied selling price or MRP, keeps
                    // the dialog open with its entries.
                    e.printStackTrace()
                    Toast.makeText(mContext, R.string.enter_price, Toast.LENGTH_SHORT).show()
                }
            }
        })

        return dialog
    }

    /**
     * Binds every lateinit view from the layout and sets whether the selling price can be edited
     * from the purchase order ACL.
     */
    private fun initViews(dialog: Dialog) {
        mItem = dialog.findViewById(R.id.purchase_order_item)
        mQuantity = dialog.findViewById(R.id.purchase_order_quantity)
        mBuyingPrice = dialog.findViewById(R.id.purchase_order_buying_price)
        mSellingPrice = dialog.findViewById(R.id.purchase_order_selling_price)
        mMRP = dialog.findViewById(R.id.purchase_order_mrp)
        mDiscountValue = dialog.findViewById(R.id.purchase_order_discount_value)
        mDiscountType = dialog.findViewById(R.id.purchase_order_discount_type)
        mAddItem = dialog.findViewById(R.id.button_purchase_order_add_item)
        mSelectTaxText = dialog.findViewById(R.id.select_tax_text)
        mTaxList = dialog.findViewById(R.id.list_purchase_order_tax)

        // Without UPDATE_SELLING_PRICE the field cannot take focus, so it keeps the price from the
        // picked item or edited record, and that value is still read on save.
        if (AclUtils.isAllowed(mContext, PurchaseOrderACL.UPDATE_SELLING_PRICE)) {
            mSellingPrice.isFocusable = true
            mSellingPrice.isClickable = true

        } else {
            mSellingPrice.isFocusable = false
            mSellingPrice.isClickable = false

        }

    }

    // Fills the tax list with the active taxes, passing the ids from [taxes] to the adapter
    fun itemTaxDetails(taxes: HashMap<Int, TaxModel.Data.Taxes>) {
        api.initialization()
        try {
            // The request is asynchronous and its result arrives in one of the three callbacks
            // below. failed and error only show a toast and leave the list as it was.
            api.getTaxes(mContext, "", 1, object : TaxInterface {
                override fun failed(response: Response<TaxModel>) {
                    Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG).show()
                }

                override fun error() {
                    Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG).show()
                }

                override fun success(response: Response<TaxModel>) {
                    try {
                        val data = response.body()!!.data!!
                        val taxList = data.taxes!!
                        if (taxList.isNotEmpty()) {
                            var taxIDs = ArrayList<Int>()
                            // Only the ids are collected, e.g. values with ids 7 and 9 give [7, 9]
                            // whatever their keys.
                            for ((k, v) in taxes) {
                                taxIDs.add(v.id!!)
                            }

                            // Inactive taxes are dropped before the adapter sees them.
                            val activeTaxes = taxList.filter { it!!.isActive!! }.requireNoNulls().toMutableList()

                            // Each call replaces the adapter. The new one reports box changes
                            // through checked() and unchecked(), with the tax id as a string that
                            // is turned into the Int key of mCheckedTaxes.
                            mTaxList.adapter = PurchaseOrderTaxListAdapter(mContext, activeTaxes, taxIDs, object : CheckTaxInterface {
                                override fun checked(id: String?, name: String, rate: String, taxData: TaxModel.Data.Taxes?) {
                                    // The containsKey guard turns a repeated checked() for the
                                    // same id into a no-op, so each rate is added once.
                                    if (!mCheckedTaxes.containsKey(id!!.toInt())) {
                                        mCheckedTaxes[id.toInt()] = taxData!!
                                        if (taxData.inclusionType == "inclusive") {
                                            incTax += rate.toDouble()
                                            // callback gets the new running total, not the single
                                            // rate, e.g. checking exclusive taxes of 5 and 12
                                            // reports 5.0 and then 17.0.
                                            callback.incTaxInfo(incTax)
                                        } else {
                                            addTax += rate.toDouble()
                                            callback.addTaxInfo(addTax)
                                        }
                                        sum += rate.toDouble()
                                    }
                                }

                                override fun unchecked(id: String?, name: String, rate: String, taxData: TaxModel.Data.Taxes) {
                                    // Only a tax recorded in mCheckedTaxes is subtracted, so unchecking
                                    // something never checked leaves the totals unchanged.
                                    if (mCheckedTaxes.containsKey(id!!.toInt())) {
                                        mCheckedTaxes.remove(id.toInt())
                                        if (taxData.inclusionType == "inclusive") {
                                            incTax -= rate.toDouble()
                                            callback.incTaxInfo(incTax)
                                        } else {
                                            // Unchecking the 5 from that example reports 12.0
                                            // through addTaxInfo.
                                            addTax -= rate.toDouble()
                                            callback.addTaxInfo(addTax)
                                        }
                                        sum -= rate.toDouble()
                                    }
                                }
                            })

                            // Runs after the adapter is set, so it works on the new rows.
                            Helper().getListViewSize(mTaxList)
                        } else {
                            // A tax response with no taxes hides the list.
                            mTaxList.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG).show()

                    }

                }

            })
        } catch (e: Exception) {
            // An exception thrown while starting the request is only printed, and no toast is
            // shown.
            e.printStackTrace()
        }

    }
}
