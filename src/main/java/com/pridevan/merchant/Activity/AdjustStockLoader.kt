/*
 * Fills and wires a stock-adjustment dialog once an inventory record arrives from the server, then
 * sends the chosen adjustment back. When the fetch succeeds and the record's location matches the
 * activity's, success shows the current quantity, fills the adjustment-type spinner and attaches
 * handlers for the count field, the plus and minus buttons, save, cancel and close. The buttons,
 * the text watcher and the save handler all share itemCount and the local mStockAdjustType, so
 * whatever the field last parsed is the amount that save submits. A successful save dismisses the
 * dialog and makes the activity reload its variation list.
 */
package com.pridevan.merchant.Activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.OnClickListener
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.AdjustStockInterface
import com.pridevan.merchant.Endpoint.Interface.GetInventoryInterface
import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * Spinner positions index both mStockList, the labels shown, and mStockData, the values sent on
 * save, so mStockData needs an entry for every position in mStockList; itemCount is the starting
 * amount and is overwritten as the user edits.
 */
class AdjustStockLoader constructor(
    private val listener: VariationItemClickListener,
    private val mCurrentStock: TextView,
    private val mStockCancel: TextView,
    private val mStockSave: TextView,
    private val mStockSelect: BetterSpinner,
    private val mStockList: java.util.ArrayList<String>,
    private val mStockStatus: EditText,
    private var itemCount: Double,
    private val mStockRemove: TextView,
    private val mStockAdd: TextView,
    private var spinnerFlag: Boolean,
    private val dialog: Dialog,
    private val id: Int,
    private val inventoryId: Int,
    private val mStockData: java.util.ArrayList<String>,
    private val mDialogClose: ImageView
) : GetInventoryInterface {
    /**
     * Handles the fetched inventory; the dialog is shown only when the record's locationId equals
     * the activity's locationId, otherwise the method returns without showing anything.
     */
    override fun success(response: Response<ResponseBody>) {
        try {
            val responseData = response.body()
            val jsonResponse = JSONObject(responseData?.string())
            val data = jsonResponse.getJSONObject("data").getJSONObject("inventory")
            if (listener.activity.locationId == data.get("locationId").toString()
                    .toInt()
            ) {
                mCurrentStock.text = data.get("quantityAvailable").toString()
                // Index of the chosen adjustment type, shared by the button, spinner and save
                // handlers below; it starts at 0 to match the first label shown.
                var mStockAdjustType = 0
                val color = Color.parseColor("#FF0000")
                val hsv = FloatArray(3)
                Color.colorToHSV(color, hsv)
                // Scales brightness by 0.8, so pure red (hue 0, saturation 1, value 1) gets value
                // 0.8, about #CC0000, which colours the cancel label.
                hsv[2] *= 0.8f // value component
                @SuppressLint("ResourceAsColor")
                val darkerColor = Color.HSVToColor(hsv)
                mStockCancel.setTextColor(darkerColor)
                mStockSave.setTextColor(Color.parseColor("#879977"))
                mStockSelect.setText(mStockList[0])
                val mList =
                    ArrayAdapter(
                        listener.activity,
                        android.R.layout.simple_dropdown_item_1line, mStockList
                    )
                // This runs before the watcher is attached, so the first value, e.g. "0.0" for 0,
                // is neither re-parsed nor coloured.
                mStockStatus.setText(itemCount.toString())
                mStockSelect.setAdapter(mList)
                mStockSelect.onItemClickListener = object : AdapterView.OnItemClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        rowId: Long
                    ) {
                        mStockAdjustType = position
                    }
                }
                mStockRemove.setOnClickListener(object : OnClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onClick(view: View) {
                        // With type 0 the minus button lowers the count and plus raises it; any
                        // other type swaps them, e.g. a count of 3 at type 1 becomes 4.0 on minus.
                        if (mStockAdjustType == 0) {
                            itemCount--

                        } else {
                            itemCount++

                        }
                        // Writing the text fires the watcher below, which re-parses the value into
                        // itemCount and recolours the field.
                        mStockStatus.setText(itemCount.toString())
                    }
                })
                mStockAdd.setOnClickListener(object : OnClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onClick(view: View) {
                        // Mirror of the minus button: type 0 raises the count, any other type
                        // lowers it.
                        if (mStockAdjustType == 0) {
                            itemCount++

                        } else {
                            itemCount--

                        }
                        mStockStatus.setText(itemCount.toString())
                    }
                })
                mStockStatus.addTextChangedListener(object : TextWatcher {
                    @SuppressLint("SetTextI18n")
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    @SuppressLint("ResourceAsColor")
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    @SuppressLint("SetTextI18n")
                    override fun afterTextChanged(s: Editable?) {
                        try {
                            // Only text of 1 to 6 characters is parsed, e.g. "-12.5" sets
                            // itemCount to -12.5 and turns the text red, while "40" sets 40.0 and
                            // turns it green.
                            if (s?.isNotEmpty()!! && s.length <= 6) {
                                // Text that parses to zero sets itemCount to zero and leaves the
                                // colour unchanged. This also ends the re-entry caused by setText("0")
                                // inside this watcher: "0" parses to 0.0, so the watcher stops.
                                itemCount = s.toString().toDouble()
                                if (itemCount != 0.0) {
                                    if (itemCount < 0) {
                                        val color =
                                            Color.parseColor("#FF0000")
                                        val hsv = FloatArray(3)
                                        Color.colorToHSV(color, hsv)
                                        hsv[2] *= 0.8f // value component
                                        @SuppressLint("ResourceAsColor") val darkerColor =
                                            Color.HSVToColor(hsv)
                                        mStockStatus.setTextColor(Color.parseColor("#FF0000"))
                                    } else if (itemCount == 0.0) {

                                        mStockStatus.setTextColor(Color.parseColor("#000000"))
                                    } else {
                                        if (s.toString().toDouble() < 0.0) {
                                            mStockStatus.setText("0")
                                            itemCount = 0.0
                                        }
                                        mStockStatus.setTextColor(Color.parseColor("#FF28a745"))
                                    }
                                }

                            } else {
                                // Empty text or 7 to 8 characters resets the field to "0" and
                                // itemCount to 0, e.g. "1234567" becomes "0"; 9 or more characters
                                // show the limit toast and leave both unchanged.
                                if (s.length > 8) {
                                    Toast.makeText(
                                        listener.activity.mContext,
                                        listener.activity.resources.getString(R.string.limit_ranged_reached),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    mStockStatus.setText("0")
                                    itemCount = 0.0
                                }
                            }
                        } catch (exception: Exception) {
                            // Text that isn't a number, such as "-" or ".", throws while being
                            // parsed and lands here, so itemCount keeps its last parsed value.
                            exception.message
                        }
                    }
                })
                // Assigning again replaces the listener set above, since the spinner holds a
                // single item-click listener; this one records the position as the adjustment
                // type.
                mStockSelect.onItemClickListener = object : AdapterView.OnItemClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        rowId: Long
                    ) {
                        if (!spinnerFlag) {
                            spinnerFlag = true
                        }
                        mStockAdjustType = position
                    }
                }
                // Shown only after every handler above is attached, so the first tap already
                // behaves as wired.
                dialog.show()
                mStockSave.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        try {
                            // Sends the mStockData entry at the chosen position together with the
                            // current itemCount; a position missing from mStockData throws, is
                            // caught below and leaves the dialog open.
                            listener.activity.api.adjustStock(listener.activity.mContext,
                                id, inventoryId,
                                mStockData[mStockAdjustType],
                                itemCount,
                                object : AdjustStockInterface {
                                    // On success a fresh Api instance is initialised to post a
                                    // notification, then the dialog closes and the activity clears
                                    // and reloads its variation list with the progress indicator
                                    // visible.
                                    override fun success(response: Response<ResponseBody>) {
                                        val api: Api =
                                            Api()
                                        api.initializationWeb()
                                        api.notification(
                                            listener.activity.mContext
                                        )
                                        dialog.dismiss()
                                        listener.activity.mVariationList.clear()
                                        listener.activity.loadData()
                                        listener.activity.mVariationItemProgress.visibility = View.VISIBLE
                                    }

                                    // A failed response only closes the dialog, without any
                                    // message.
                                    override fun failed(response: Response<ResponseBody>) {
                                        dialog.dismiss()
                                    }

                                    // A null message is shown as the text "null" before the dialog
                                    // closes.
                                    override fun error(message: String?) {
                                        Toast.makeText(
                                            listener.activity.mContext,
                                            message.toString(),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        dialog.dismiss()
                                    }

                                })
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                })
                // Cancel and the close icon both dismiss without sending anything.
                mStockCancel.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                mDialogClose.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
            }

        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    /**
     * A failed fetch leaves the dialog unshown and gives no message.
     */
    override fun failed(response: Response<ResponseBody>) {

    }

}
