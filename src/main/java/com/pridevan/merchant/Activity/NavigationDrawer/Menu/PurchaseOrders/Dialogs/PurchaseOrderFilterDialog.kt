/*
 * Shows a full-screen dialog that collects purchase-order filters (a start and end date-time,
 * vendor, payment status and order status) and passes them to the FilterCallback as a FilterModel.
 * onCreate first calls initialize, which binds the views, reads the stored time zone and copies
 * any earlier model into the fields; the click listeners are attached only after that. Each date
 * field opens a date picker and then a time picker. The chosen moment is kept twice: as display
 * text in the EditText, and as a formatted string in startDate or endDate, which the two pickers
 * compare against each other. Apply builds a fresh model from the views, Clear sends an emptied
 * one, and both then close the dialog.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.FilterCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.OrderStatusCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.VendorCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Modal.FilterModel
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils
import com.weiwangcn.betterspinner.library.BetterSpinner

import java.util.Calendar
import java.util.TimeZone

/**
 * Custom dialog used to filter purchase order list and return selected filters back
 */

class PurchaseOrderFilterDialog(
    val mContext: Context,
    private var filterModel: FilterModel?,
    private val mFilterCallback: FilterCallback
) : Dialog(mContext, R.style.AppTheme) {

    /**
     * Options for the payment-status spinner; index 0, "Select", acts as the no-choice entry that
     * re-enables the order-status field.
     */
    private val paymentStatusList = ArrayList<String>()
    lateinit var mStartDate: EditText
    lateinit var mEndDate: EditText
    lateinit var mVendor: EditText
    private lateinit var mToolbar: Toolbar
    lateinit var mOrderStatus: EditText
    private lateinit var mPaymentStatus: BetterSpinner
    private lateinit var mApply: Button
    private lateinit var mClear: Button
    /**
     * Vendor id chosen in VendorsDialog or restored from the incoming model; Apply sends it only
     * while the vendor field has text.
     */
    var supplierId = 0
    /**
     * Time zone ID loaded in initialize and used to build the Calendar that a picked date and time
     * are written into.
     */
    var localTimeZone = ""
    /**
     * Formatted date-time strings from SupportUtils.formatDatePicker, kept apart from the display
     * text; the pickers compare them and Apply sends them as start_format/end_format.
     */
    var startDate: String = ""
    var endDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the listeners below, since they use lateinit views that initialize
        // assigns.
        initialize()
        mStartDate.setOnClickListener {
            // The picker always opens on the device's current date and time, not on a value chosen
            // earlier.
            val calendar = Calendar.getInstance()
            val mYear = calendar.get(Calendar.YEAR)
            val mMonth = calendar.get(Calendar.MONTH)
            val mDay = calendar.get(Calendar.DAY_OF_MONTH)
            val mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
            val mMinute = calendar.get(Calendar.MINUTE)
            val datePickerDialog = DatePickerDialog(
                mContext,
                DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    val selectedDate = Calendar.getInstance(TimeZone.getTimeZone(localTimeZone))
                    // Holds the picked day in the stored time zone so the time listener can add
                    // hour and minute before the range check.
                    selectedDate.set(Calendar.YEAR, year)
                    selectedDate.set(Calendar.MONTH, monthOfYear)
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    TimePickerDialog(
                        mContext,
                        TimePickerDialog.OnTimeSetListener { _: TimePicker, hourOfDay: Int, minute: Int ->
                            selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            selectedDate.set(Calendar.MINUTE, minute)
                            // The start is checked only when an end already exists. A negative
                            // compareTo means the end is earlier than the pick; for example, end
                            // 10:00 and start picked at 11:00 shows the toast.
                            if (endDate.isNotBlank()) {
                                if (endDate.isBlank() || SupportUtils.stringToDate(endDate).compareTo(SupportUtils.castCalendar(selectedDate).time) < 0) {
                                    Toast.makeText(
                                        mContext,
                                        "Selected date is after end date. Please select an earlier date",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Leaves the earlier start untouched, in both the field and
                                    // startDate.
                                    return@OnTimeSetListener
                                }
                            }
                            // The comparable string and the display text are updated together, so
                            // the next range check uses this value.
                            startDate = SupportUtils.formatDatePicker(mContext, hourOfDay, minute, dayOfMonth, monthOfYear, year)
                            mStartDate.setText(Utils.formatCompleteLocalTime(mContext, startDate))
                        }, mHourOfDay, mMinute, true
                    ).show()
                }, mYear, mMonth, mDay
            )
            datePickerDialog.show()
        }

        mEndDate.setOnClickListener {
            val calendar = Calendar.getInstance()
            val mYear = calendar.get(Calendar.YEAR)
            val mMonth = calendar.get(Calendar.MONTH)
            val mDay = calendar.get(Calendar.DAY_OF_MONTH)
            val mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
            val mMinute = calendar.get(Calendar.MINUTE)
            val datePickerDialog = DatePickerDialog(
                mContext,
                DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    val selectedDate = Calendar.getInstance(TimeZone.getTimeZone(localTimeZone))
                    selectedDate.set(Calendar.YEAR, year)
                    selectedDate.set(Calendar.MONTH, monthOfYear)
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    TimePickerDialog(
                        mContext,
                        TimePickerDialog.OnTimeSetListener { _: TimePicker, hourOfDay: Int, minute: Int ->
                            selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            selectedDate.set(Calendar.MINUTE, minute)
                            // Mirror of the start check: a positive compareTo means the existing
                            // start is later than the picked end, so the pick is refused.
                            if (startDate.isNotBlank()) {
                                if (startDate.isBlank() || SupportUtils.stringToDate(startDate).compareTo(SupportUtils.castCalendar(selectedDate).time) > 0) {
                                    Toast.makeText(
                                        mContext,
                                        "Selected date is before start date. Please select a later date",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@OnTimeSetListener
                                }
                            }
                            endDate = SupportUtils.formatDatePicker(mContext, hourOfDay, minute, dayOfMonth, monthOfYear, year)
                            // Only reached when the range is valid or no start is set yet.
                            mEndDate.setText(Utils.formatCompleteLocalTime(mContext, endDate))
                        }, mHourOfDay, mMinute, true
                    ).show()
                }, mYear, mMonth, mDay
            )
            datePickerDialog.show()
        }

        mVendor.setOnClickListener {
            // The callback sets the vendor name and id together, so the text shown and supplierId
            // stay paired.
            VendorsDialog(mContext, object : VendorCallback {
                override fun vendorSelected(vendorId: Int, vendorName: String) {
                    mVendor.setText(vendorName)
                    supplierId = vendorId
                }
            }).show()
        }

        mOrderStatus.setOnClickListener {
            OrderStatusDialog(mContext, object : OrderStatusCallback {
                // Only the text is stored; order status reaches the model solely through the
                // field's text.
                override fun orderStatusSelected(orderStatus: String) {
                    mOrderStatus.setText(orderStatus)
                }
            }).show()
        }

        mApply.setOnClickListener {
            // The two dates must be both set or both empty, judged by the display text and not by
            // the formatted strings.
            if (mStartDate.text.toString().isNotEmpty() && mEndDate.text.toString().isEmpty()) {
                Toast.makeText(mContext, "Enter End Date", Toast.LENGTH_SHORT).show()
            } else if (mStartDate.text.toString().isEmpty() && mEndDate.text.toString().isNotEmpty()) {
                Toast.makeText(mContext, "Enter Start Date", Toast.LENGTH_SHORT).show()
            } else {
                // A new model is built, so the FilterModel passed to the constructor is not
                // changed by Apply.
                val model = FilterModel()
                model.start_date = mStartDate.text.toString()
                model.start_format = startDate
                model.end_date = mEndDate.text.toString()
                model.end_format = endDate
                model.vendor = mVendor.text.toString()
                // Sends whatever text the spinner shows, which may be the "Select" entry itself.
                model.payment_status = mPaymentStatus.text.toString()
                model.order_status = mOrderStatus.text.toString()
                // With no vendor text, the id is -1 even if supplierId kept an old value. For
                // example, vendor id 7 with the name later cleared sends -1.
                model.supplier_id = if (mVendor.text.toString().isNotEmpty()) supplierId else -1
                mFilterCallback.apply(model)
                dismiss()
            }
        }

        mClear.setOnClickListener {
            // Replaces the held model with empty values and id -1, the same "no filter" form that
            // Apply sends.
            filterModel = FilterModel().apply {
                start_date = ""
                start_format = ""
                end_date = ""
                end_format = ""
                vendor = ""
                payment_status = ""
                order_status = ""
                supplier_id = -1
            }
            // Repaints the fields and resets startDate, endDate and supplierId from the emptied
            // model before it is returned.
            initializeFields()
            mFilterCallback.apply(filterModel!!)
            dismiss()
        }
    }

    private fun initialize() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_purchase_order_filter)

        mToolbar = findViewById(R.id.toolbar)

        // The back arrow is tinted white, and tapping it only dismisses the dialog without calling
        // the callback.
        val arrowDrawable: Drawable? = mContext.getDrawable(R.drawable.ic_action_navigation_arrow_back)
        arrowDrawable?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
        mToolbar.navigationIcon = arrowDrawable
        mToolbar.setNavigationOnClickListener { dismiss() }

        mStartDate = findViewById(R.id.start_date)
        mEndDate = findViewById(R.id.end_date)
        mVendor = findViewById(R.id.vendor)
        mOrderStatus = findViewById(R.id.filter_order_status)
        paymentStatusList.add("Select")
        paymentStatusList.add("Payment Pending")
        paymentStatusList.add("Refund Payment Pending")
        mPaymentStatus = findViewById(R.id.filter_payment_status)
        val adapter =
            ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, paymentStatusList)
        mPaymentStatus.setAdapter(adapter)
        // Order status stays editable only while "Select" is the chosen payment status
        mPaymentStatus.setOnItemClickListener { _, _, position, _ ->
            mOrderStatus.isEnabled = position <= 0
        }
        mApply = findViewById(R.id.apply)
        mClear = findViewById(R.id.clear)
        // The time zone comes from the "location" preferences; the "" default is used when no zone
        // has been saved.
        localTimeZone = context.getSharedPreferences("location", Context.MODE_PRIVATE)
            .getString("timezone", "")!!

        // Called last because it writes into every view bound above.
        initializeFields()
    }

    private fun initializeFields() {
        if (filterModel != null) {
            // The formatted start is restored with the display text, so an unchanged start still
            // passes the end picker's check after reopening.
            if (filterModel!!.start_date != null) {
                mStartDate.setText(filterModel!!.start_date)
                startDate = filterModel!!.start_format
            }
            // Same pairing for the end, so the start picker can compare against it.
            if (filterModel!!.end_date != null) {
                mEndDate.setText(filterModel!!.end_date)
                endDate = filterModel!!.end_format
            }
            mVendor.setText(filterModel!!.vendor)
            mPaymentStatus.setText(filterModel!!.payment_status)
            mOrderStatus.setText(filterModel!!.order_status)
            // Restores the id so pressing Apply without choosing a vendor again keeps the earlier
            // vendor's id.
            supplierId = filterModel!!.supplier_id
        }

    }
}
