/*
 * Binds a list of JSONObject variation records to list rows, filling in each row's name, SKU,
 * prices, stock and a coloured stock-alert dot. Seven permission flags set at construction decide
 * which popup menu entries are shown. Tapping a row or its more icon opens one of two popups: a
 * full action menu for records that have a "price" key, or an add-only menu for those that don't.
 * The two nested listener classes capture the row's ids and text when the popup opens and pass the
 * chosen action on to the ItemOnClickInterface callback.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.pridevan.merchant.Adapter.Interface.ItemOnClickInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList

import org.json.JSONObject

class VariationListAdapter(
    context: Context,
    list: ArrayList<JSONObject>,
    itemCreate: Boolean,
    itemRead: Boolean,
    itemDelete: Boolean,
    itemUpdate: Boolean,
    itemAudit: Boolean,
    adjustStock: Boolean,
    printBarcode: Boolean,
    callback: ItemOnClickInterface,
) :
    BaseAdapter() {
    /**
     * Set to the caller's list reference in init rather than a copy, so count and row content
     * follow that list as it stands at each call.
     */
    var mData: ArrayList<JSONObject> = ArrayList()

    var mContext: Context = context
    var itemCreate = false
    var itemRead = false
    var itemDelete = false
    var itemUpdate = false
    var itemAudit = false
    var adjustStock = false
    var printBarcode = false
    var callback: ItemOnClickInterface = callback

    /**
     * Rewritten by every getView call, so it holds the name of whichever row was bound last, not a
     * chosen row.
     */
    var variation_name: String = ""

    init {
        mData = list
        this.itemCreate = itemCreate
        this.itemRead = itemRead
        this.itemDelete = itemDelete
        this.itemUpdate = itemUpdate
        this.itemAudit = itemAudit
        this.adjustStock = adjustStock
        this.printBarcode = printBarcode
    }

    override fun getCount(): Int {

        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData[position]

    }

    /**
     * The row position doubles as the item id, so ids are not stable if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * A fresh row is inflated on every call and convertView is ignored, so no view state from
     * another row can leak in.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view: View =
            LayoutInflater.from(mContext).inflate(R.layout.variation_adapter, parent, false)


        val barcode = view.findViewById<LinearLayout>(R.id.barcode)
        val name = view.findViewById<TextView>(R.id.variation_name)
        val sku = view.findViewById<TextView>(R.id.variation_sku)
        val price = view.findViewById<TextView>(R.id.variation_price)
        val stock = view.findViewById<TextView>(R.id.variation_stock)
        val barcodeText = view.findViewById<TextView>(R.id.barcode_text)
        val stockAlertLayout = view.findViewById<RelativeLayout>(R.id.stock_alert)
        val buyingField = view.findViewById<RelativeLayout>(R.id.buying_field)
        val sellingField = view.findViewById<RelativeLayout>(R.id.selling_field)
        val buyingPrice = view.findViewById<TextView>(R.id.variation_buying_price)
        val more = view.findViewById<ImageView>(R.id.more)

        var item = mData[position]
        // When no currency code is stored, the literal fallback "currencyCode" is passed to
        // Utils.getCurrencySymbol.
        val sp = mContext.getSharedPreferences("currency", Context.MODE_PRIVATE)
        val cCode = sp.getString("currencyCode", "currencyCode")

        // With org.json, getBoolean and getString throw JSONException when the key is absent, so
        // "barcode", "barcodeText", "name", "sku" and later "id" must be present in every record.
        val hasBarcode = item.getBoolean("barcode")
        var barcodeVal = item.getString("barcodeText")
        // With no threshold key the threshold stays 0, so any positive quantity shows the green
        // dot.
        var alertnumber = 0.0f
        if (item.has("inventoryAlertThreshold")) {
            alertnumber = item.get("inventoryAlertThreshold").toString().toFloat()
        }
        val variationName = item.getString("name")
        price.text = " "
        name.text = variationName
        variation_name = variationName
        sku.text = item.getString("sku")

        barcodeText.text = barcodeVal.toString()

        if (item.has("quantityAvailable")) {
            stock.text = item.get("quantityAvailable").toString()

            // Green only when the quantity is strictly above the threshold: with threshold 5, a
            // quantity of 5 gives the plain circle and 6 gives green. Non-numeric values make
            // toFloat throw NumberFormatException.
            if (alertnumber < item.get("quantityAvailable").toString().toFloat()) {
                stockAlertLayout.background =
                    mContext.resources.getDrawable(R.drawable.circle_green)
            } else {
                stockAlertLayout.background = mContext.resources.getDrawable(R.drawable.circle)
            }
        } else {
            // A record with no quantity is shown as stock "0" with the plain circle.
            stockAlertLayout.background = mContext.resources.getDrawable(R.drawable.circle)
            stock.text = "0"
        }


        // The buying price is shown as the currency symbol, a space, then the raw value; without
        // the key the whole buying field is hidden.
        if (item.has("buyingPrice")) {
            buyingPrice.text =
                Utils.getCurrencySymbol(cCode) + " " + item.get("buyingPrice").toString()

        } else {
            buyingField.visibility = View.GONE

        }


        // Parsing through toString lets "id" be either a JSON number or a numeric string, but a
        // non-integer value throws.
        val id = item.get("id").toString().toInt()

        if (hasBarcode) {
            barcode.visibility = View.VISIBLE
        } else {
            barcode.visibility = View.GONE
        }

        // A tap on the row opens the same popup as the more icon, anchored to that icon, choosing
        // the menu by the same "price" check.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (item.has("price")) {
                    val inventoryId = item.get("inventoryId").toString().toInt()
                    showPopup(
                        mContext,
                        more,
                        position,
                        id,
                        callback,
                        inventoryId,
                        barcodeVal.toString(),
                        variationName,
                        item.get("price").toString()
                    )
                } else {
                    addPopup(more, id)
                }
            }
        })

        // The "price" key picks the row's mode: priced records show the price and get the action
        // menu, while others hide the selling field and get only the add menu.
        if (item.has("price")) {
            price.text = Utils.getCurrencySymbol(cCode) + " " + item.get("price").toString()
            val inventoryId = item.get("inventoryId").toString().toInt()


            more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    showPopup(
                        mContext,
                        more,
                        position,
                        id,
                        callback,
                        inventoryId,
                        barcodeVal.toString(),
                        variationName,
                        item.get("price").toString()
                    )
                }
            })
        } else {
            sellingField.visibility = View.GONE
            more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    addPopup(more, id)
                }
            })
        }

        return view
    }


    /**
     * Entries in popup_menu are shown or hidden by the matching permission flag, and the context
     * is passed on so the listener can show its toast.
     */
    private fun showPopup(
        context: Context,
        view: ImageView,
        position: Int,
        id: Int?,
        callback: ItemOnClickInterface,
        inventoryId: Int?,
        barcodeText: String,
        variationName: String,
        price: String,
    ) {
        val popup: PopupMenu = PopupMenu(view.getContext(), view)
        popup.inflate(R.menu.popup_menu)
        popup.getMenu().findItem(R.id.edit).setVisible(itemUpdate)
        popup.getMenu().findItem(R.id.audit).setVisible(itemAudit)
        popup.getMenu().findItem(R.id.adjust).setVisible(adjustStock)
        popup.getMenu().findItem(R.id.delete).setVisible(itemDelete)
        popup.getMenu().findItem(R.id.print_barcode).setVisible(printBarcode)
        popup.setOnMenuItemClickListener(
            MyMenuItemClickListener(
                context,
                position,
                id,
                callback,
                inventoryId,
                barcodeText,
                variationName,
                price
            )
        )
        popup.show()
    }

    /**
     * The add entry is visible only when itemCreate is true.
     */
    fun addPopup(view: ImageView, id: Int) {
        val popup: PopupMenu = PopupMenu(view.getContext(), view)
        popup.inflate(R.menu.popup_add)
        popup.getMenu().findItem(R.id.add).setVisible(itemCreate)
        popup.setOnMenuItemClickListener(AddMenuItemClickListener(callback, id))
        popup.show()
    }


    /**
     * Fields are filled once when the popup opens, so the callback gets the row's values as they
     * were at that moment.
     */
    class MyMenuItemClickListener(
        context: Context,
        position: Int,
        id: Int?,
        callback: ItemOnClickInterface,
        inventoryId: Int?,
        barcodeText: String,
        variationName: String,
        price: String,
    ) : PopupMenu.OnMenuItemClickListener {
        var context: Context = context
        var position: Int = position
        var id: Int? = id
        var inventoryId: Int? = inventoryId
        var callback: ItemOnClickInterface = callback
        var barcodeText: String = barcodeText
        var variationName: String = variationName
        var price: String = price

        override fun onMenuItemClick(item: MenuItem?): Boolean {

            // Each menu id maps to exactly one callback method; a null item or an unknown id does
            // nothing.
            when (item?.itemId) {
                R.id.edit -> {
                    callback.clicked(id, inventoryId)
                }
                R.id.audit -> {
                    callback.audit(inventoryId, variationName)

                }
                R.id.adjust -> {
                    callback.adjust(id, inventoryId)
                }
                R.id.delete -> {
                    // Delete passes the row position together with the record id.
                    callback.delete(id, position)
                }
                R.id.print_barcode -> {

                    // Printing needs non-empty barcode text; otherwise the user gets a toast and
                    // no callback is made.
                    if (barcodeText.length > 0)
                        callback.printBarcode(barcodeText, variationName, price)
                    else
                        Toast.makeText(context, "Barcode must not be empty", Toast.LENGTH_LONG)
                            .show()


                }
            }
            // Returning false reports the click as not consumed in every case.
            return false
        }
    }

    /**
     * Forwards only the add selection, with the record id from the row.
     */
    class AddMenuItemClickListener(
        callback: ItemOnClickInterface,
        id: Int,
    ) : PopupMenu.OnMenuItemClickListener {
        var id: Int = id

        var callback: ItemOnClickInterface = callback

        override fun onMenuItemClick(item: MenuItem?): Boolean {

            when (item?.itemId) {
                R.id.add -> {
                    callback.add(id)
                }

            }
            // As in the action listener, false is returned whatever was selected.
            return false
        }
    }


}
