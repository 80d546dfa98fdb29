/*
 * Builds a purchase order in a full-screen dialog: the user picks a vendor, a ship-to location and
 * dates through child pickers, adds or edits line items through AddItemModal, may apply an
 * order-level discount, and then submits everything through createRequest. Picker and modal
 * callbacks write their results into this dialog's fields and into mAddItemList. The items
 * RecyclerView adapter displays that list, and each change is followed by notifyDataSetChanged.
 * Three AtomicBoolean flags stop a second item modal, discount dialog or create request from
 * starting while one is open or pending. initialize must run in onCreate before any listener is
 * attached, because the listeners use the views it looks up.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pridevan.merchant.Activity.DateInterface
import com.pridevan.merchant.Activity.DatePickerModal
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.PurchaseOrderItemsAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.AddItemIterface
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.AddItemModal
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.OrderCreateSuccessInterface
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.OrderLevelDiscountInterface
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.TaxInfoInterface
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.LocationsCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.VendorCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.createRequest
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.discountCalculation
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.AclUtils
import com.pridevan.merchant.Utilities.PurchaseOrderACL
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The host's OrderCreateSuccessInterface hears about success and orderPlaced outcomes but never
 * about failures; the dialog is built with the R.style.AppTheme theme.
 */
class CreatePurchaseOrderDialog(val mContext: Context,val mOrderCreateSuccessInterface: OrderCreateSuccessInterface) :
    Dialog(mContext,R.style.AppTheme) {
    private lateinit var mToolbar: Toolbar
    private lateinit var mCreateOrderDiscount: FloatingActionButton
    lateinit var mPOCode : EditText
    lateinit var mVendorSelect : EditText
    lateinit var mShipToSelect : EditText
    lateinit var mExpectedDeliverySelect : EditText
    lateinit var mInvoiceNo : EditText
    lateinit var mBillingDateSelect : EditText
    lateinit var mNotes : EditText
    private lateinit var mAddItems: Button
    lateinit var mPurchaseOrderItemsRecycler: RecyclerView
    private lateinit var mCreatePurchaseOrder: Button
    /**
     * Vendor id from VendorsDialog, 0 until a vendor is picked; the create checks test the vendor
     * text field, not this value.
     */
    var mSupplierId = 0
    /**
     * Location id kept as a Long from LocationsDialog and narrowed with toInt when the request is
     * built.
     */
    var shipToLocationId = 0L
    /**
     * Inclusive and additive tax totals from whichever AddItemModal called back last; each
     * callback overwrites the value rather than adding to it.
     */
    var mIncTax = 0.0
    var mAddTax = 0.0
    /**
     * Last order discount amount, passed back into discountDialog so it reopens with the previous
     * choice.
     */
    var orderDiscountValue = 0.0
    /**
     * true means the add or edit item modal may open; it is cleared when one opens and set again
     * on dismissal or by resetButtonFlags.
     */
    var addItemsFlag = AtomicBoolean(true)
    /**
     * true means a create request may be sent; it is cleared on submit and set again only through
     * resetButtonFlags in the request's callbacks.
     */
    var createPOFlag = AtomicBoolean(true)
    /**
     * true means the discount dialog may open; its dismiss listener or resetButtonFlags sets it
     * back.
     */
    var orderDiscountFlag = AtomicBoolean(true)
    /**
     * Line items of the order; the adapter, the item modals and discountCalculation read or change
     * it, and the order is submitted from it.
     */
    var mAddItemList = ArrayList<ItemModelClass>()
    /**
     * Delivery date in the form returned by SupportUtils.dateFormat and sent to createRequest,
     * while the field shows the same date through Utils.formatTimeNew.
     */
    var mDeliveryDate = ""
    var mBillingDate = ""
    /**
     * Type string of the last order discount, empty until one is chosen and stored alongside
     * orderDiscountValue.
     */
    var orderDiscountType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialize must come first because it sets the content view and assigns every lateinit
        // view the listeners below use; touching them earlier throws
        // UninitializedPropertyAccessException.
        initialize()
        mVendorSelect.setOnClickListener {
            VendorsDialog(mContext,object :VendorCallback{
                override fun vendorSelected(vendorId: Int, vendorName: String) {
                    mVendorSelect.setText(vendorName)
                    mSupplierId = vendorId
                    mShipToSelect.setError(null)
                }

            }).show()
        }
        mShipToSelect.setOnClickListener {
            LocationsDialog(mContext,object : LocationsCallback{
                override fun locationSelected(locationId: Long, locationName: String) {
                    mShipToSelect.setText(locationName)
                    shipToLocationId = locationId
                    mShipToSelect.error = null
                }
            }).show()
        }
        mExpectedDeliverySelect.setOnClickListener {
            DateDialog(object :DateInterface{
                override fun date(date: String) {
                    // The !! throws if dateFormat returns null; the stored value and the shown
                    // text come from two different formatters applied to the same picked date.
                    mDeliveryDate = SupportUtils.dateFormat(date)!!
                    mExpectedDeliverySelect.setText(Utils.formatTimeNew(date).toString())
                    mExpectedDeliverySelect.error = null
                }

            })
        }
        mBillingDateSelect.setOnClickListener {
            DateDialog(object :DateInterface{
                override fun date(date: String) {
                    mBillingDate = SupportUtils.dateFormat(date)!!
                    mBillingDateSelect.setText(Utils.formatTimeNew(date).toString())
                }

            })
        }
        mAddItems.setOnClickListener {
            // Taps are ignored while an item modal is already open, so only one modal at a time
            // changes the list.
            if(addItemsFlag.get()) {
                // Checks run in order and only the first missing field is reported; with no vendor
                // and no location, only "Select Vendor" is shown.
                when {
                    mVendorSelect.text.isBlank() -> {
                        Toast.makeText(mContext, "Select Vendor", Toast.LENGTH_SHORT).show()
                    }
                    mShipToSelect.text.isBlank() -> {
                        Toast.makeText(mContext, "Select Location", Toast.LENGTH_SHORT).show()
                    }
                    mExpectedDeliverySelect.text.isBlank() -> {
                        Toast.makeText(mContext, "Set Delivery Date", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // A new item starts with an empty tax map, whereas the edit path passes
                        // the item's own taxes.
                        val taxMap = HashMap<Int, TaxModel.Data.Taxes>()
                        // Cleared before the modal opens; the dismiss listener attached below sets
                        // it back.
                        addItemsFlag.set(false)
                        // Passes an empty position string, where the edit path passes the row
                        // position as text.
                        AddItemModal(mContext, null, SupportUtils.locationId(mContext),
                            taxMap, mAddItemList, "",object : TaxInfoInterface {
                                override fun incTaxInfo(incTax: Double) {
                                    mIncTax = incTax
                                }

                                override fun addTaxInfo(addTax: Double) {
                                    mAddTax = addTax
                                }

                                override fun notifyChanged(item: InventoryItemsModel.Data.Inventory) {
                                }
                            }).initDialog(object : AddItemIterface {
                            override fun items(item: ItemModelClass) {
                                // New items are appended at the end, then the whole list is
                                // redrawn.
                                mAddItemList.add(item)
                                mPurchaseOrderItemsRecycler.adapter?.notifyDataSetChanged()
                            }

                        }).also {
                            // Runs on every dismissal of the modal, whether or not an item was
                            // saved, and re-enables adding.
                            it.setOnDismissListener {
                                addItemsFlag.set(true)
                            }
                        }
                    }
                }
            }
        }
        mCreatePurchaseOrder.setOnClickListener {
            if(createPOFlag.get()) {
                when {
                    mVendorSelect.text.isBlank() -> {
                        Toast.makeText(mContext, "Select Vendor", Toast.LENGTH_SHORT).show()
                    }
                    mShipToSelect.text.isBlank() -> {
                        Toast.makeText(mContext, "Select Location", Toast.LENGTH_SHORT).show()
                    }
                    mExpectedDeliverySelect.text.isBlank() -> {
                        Toast.makeText(mContext, "Set Delivery Date", Toast.LENGTH_SHORT).show()
                    }
                    // An order needs at least one line item in addition to the three header
                    // fields.
                    mAddItemList.size == 0 -> {
                        Toast.makeText(mContext, "Add Item", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // Stays false until one of the request callbacks calls resetButtonFlags,
                        // so repeated taps cannot send duplicate requests.
                        createPOFlag.set(false)
                        // Billing date, invoice number and notes are sent as the raw text of their
                        // fields and may be empty; the ship-to id is narrowed from Long to Int
                        // with toInt.
                        createRequest(
                            mDeliveryDate, CreatePurchaseOrderModel.CustomAttributes(
                                mBillingDateSelect.text.toString(),
                                mInvoiceNo.text.toString(), mNotes.text.toString()
                            ), mIncTax, mAddTax, mAddItemList, shipToLocationId.toInt(),
                            mPOCode.text.toString(), mSupplierId, mContext,object : OrderCreateSuccessInterface {
                                override fun success() {
                                    // The host is told first, then the dialog closes, and the
                                    // flags are reset after dismissal.
                                    mOrderCreateSuccessInterface.success()
                                    dismiss()
                                    resetButtonFlags()
                                }
                                override fun failed() {
                                    // Failure only re-enables the buttons, so the user can correct
                                    // the form and submit again; the host is not notified.
                                    resetButtonFlags()
                                }

                                override fun orderPlaced() {
                                    // Unlike success, orderPlaced informs the host but leaves the
                                    // dialog open.
                                    mOrderCreateSuccessInterface.orderPlaced()
                                    resetButtonFlags()
                                }

                            }
                        )
                    }
                }
            }
        }
        mCreateOrderDiscount.setOnClickListener {
            if(orderDiscountFlag.get()) {
                when {
                    // A discount needs at least one item to apply to; otherwise the else branch
                    // shows a toast.
                    mAddItemList.size > 0 -> {
                        // The order total is the sum of every item's total_due; items of 40.0 and
                        // 60.0 give 100.0, which is handed to the discount dialog.
                        var amt = 0.0
                        for (i in 0 until mAddItemList.size) {
                            amt += mAddItemList[i].total_due
                        }
                        orderDiscountFlag.set(false)
                        discountDialog(
                            mContext, orderDiscountValue, orderDiscountType, amt,
                            object : DiscountDialogInterface {
                                // Remembers the choice so that reopening the dialog shows it.
                                override fun disc(discount: Double, type: String) {
                                    orderDiscountValue = discount
                                    orderDiscountType = type
                                    // discountCalculation receives the item count and the list,
                                    // and it calls back with a position and an updated item for
                                    // each row it changes.
                                    discountCalculation(
                                        type,
                                        discount,
                                        mAddItemList.size,
                                        mAddItemList,
                                        object :
                                            OrderLevelDiscountInterface {
                                            override fun calculation(
                                                position: Int,
                                                item: ItemModelClass
                                            ) {
                                                // Replaces the row in place, keeping its position,
                                                // and then redraws the list.
                                                mAddItemList[position] = item
                                                mPurchaseOrderItemsRecycler.adapter?.notifyDataSetChanged()
                                            }
                                        })
                                }
                            })
                            .also {
                                it.setOnDismissListener {
                                    orderDiscountFlag.set(true)
                                }
                            }
                    }
                    else -> {
                        Toast.makeText(mContext, "Add Item", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun initialize() {
        // requestWindowFeature must be called before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_create_purchase_order)
        mToolbar = findViewById(R.id.toolbar)
        // Toolbar navigation closes the dialog without sending anything.
        mToolbar.setNavigationOnClickListener {
            dismiss()
        }
        mPOCode = findViewById(R.id.po_code)
        mVendorSelect = findViewById(R.id.vendor_select)
        mShipToSelect = findViewById(R.id.ship_to_select)
        mExpectedDeliverySelect = findViewById(R.id.expected_delivery_select)
        mInvoiceNo = findViewById(R.id.invoice_no)
        mBillingDateSelect = findViewById(R.id.billing_date_select)
        mNotes = findViewById(R.id.notes)
        mAddItems = findViewById(R.id.add_items)
        mPurchaseOrderItemsRecycler = findViewById(R.id.purchase_order_items_recycler)
        mPurchaseOrderItemsRecycler.layoutManager = LinearLayoutManager(mContext)
        // The adapter is given mAddItemList; callers change that list and then call
        // notifyDataSetChanged on this adapter.
        mPurchaseOrderItemsRecycler.adapter =
            PurchaseOrderItemsAdapter(
                mContext,
                mAddItemList,
                object : ItemSelectCallback {
                    override fun item(
                        position: Int,
                        item: ItemModelClass
                    ) {
                        // Guarded by addItemsFlag like the add modal, so one modal at a time
                        // changes the list and the position captured here still holds when it
                        // saves.
                        if (addItemsFlag.get().not()) return
                        addItemsFlag.set(false)
                        // Edit opens the same modal prefilled with the item, its taxes and its
                        // position as text.
                        AddItemModal(
                            mContext,
                            item,
                            SupportUtils.locationId(mContext),
                            item.taxes,
                            mAddItemList,
                            position.toString(),
                            object : TaxInfoInterface {
                                override fun incTaxInfo(incTax: Double) {
                                    mIncTax = incTax
                                }

                                override fun addTaxInfo(addTax: Double) {
                                    mAddTax = addTax
                                }

                                override fun notifyChanged(item: InventoryItemsModel.Data.Inventory) {

                                }
                            }
                        ).initDialog(object : AddItemIterface {
                            override fun items(editedItem: ItemModelClass) {
                                // Removes the old row and appends the edited one, so an edited
                                // item moves to the end: editing B in [A, B, C] gives [A, C, B'].
                                mAddItemList.removeAt(position)
                                mAddItemList.add(editedItem)
                                mPurchaseOrderItemsRecycler.adapter?.notifyDataSetChanged()
                            }

                        }).also {
                            it.setOnDismissListener {
                                addItemsFlag.set(true)
                            }
                        }
                    }

                    override fun delete(
                        position:
                        Int, item: ItemModelClass
                    ) {
                        // Deletion waits for confirmation through alertCommonMessage and is not
                        // guarded by addItemsFlag.
                        alertCommonMessage(
                            mContext,
                            "Delete Item ${item.variation_name} ?",
                            object : OrderStatusInterface {
                                override fun success() {
                                    // Removes by the position captured when the row was tapped.
                                    mAddItemList.removeAt(position)
                                    mPurchaseOrderItemsRecycler.adapter?.notifyDataSetChanged()
                                }
                            })
                    }

                })
        mCreatePurchaseOrder = findViewById(R.id.create_purchase_order)
        // Without the CREATE permission the button is GONE, so it takes no space and its click
        // listener cannot be reached.
        if(AclUtils.isAllowed(mContext, PurchaseOrderACL.CREATE)){
            mCreatePurchaseOrder.visibility = View.VISIBLE
        } else {
            mCreatePurchaseOrder.visibility = View.GONE
        }
        mCreateOrderDiscount = findViewById(R.id.create_order_discount)
    }

    /**
     * Opens DatePickerModal and forwards the picked date string unchanged to the given callback;
     * both date fields use it.
     */
    fun DateDialog(dateInterface: DateInterface) {
        DatePickerModal(mContext).pick(
            object : DateInterface {
                override fun date(date: String) {
                    dateInterface.date(date)
                }
            })
    }

    /**
     * Every flag is reset together. Only the create request's outcomes call this; a modal's
     * dismissal resets its own flag alone, so it cannot re-enable create while a request is
     * pending.
     */
    fun resetButtonFlags(){
        addItemsFlag.set(true)
        createPOFlag.set(true)
        orderDiscountFlag.set(true)
    }

}
