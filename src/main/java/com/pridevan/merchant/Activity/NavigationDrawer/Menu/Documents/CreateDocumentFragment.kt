/*
 * Builds a document-creation form at runtime from the field definitions fetched for one folder,
 * then sends the filled values as a new document. onCreateView binds the views, hides the
 * activity's toolbar layout and calls getFieldsList. Its success callback appends the fields and
 * calls getViewList, which adds one card per field and wires the create button. On a click, the
 * values are collected, the name and required fields are checked, and documentCreateApiCall sends
 * the request, popping the back stack on success. getFieldsList and radioGroupData are shared
 * across these steps, and folderId must be set before the view is created.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.app.DatePickerDialog
import android.app.Fragment
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateDocInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFieldsInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateDocumentRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse.Data.DocumentFolderField
import com.pridevan.merchant.R

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * A platform Fragment whose form has no fixed fields; every input below the name box is created in
 * code from the server's field list, with the field id as the view id.
 */
class CreateDocumentFragment : Fragment() {

    /**
     * One Api instance per fragment serves both the field fetch and the create call.
     */
    var api = Api()
    /**
     * Assigned at the end of onCreateView and read only from the create button's click, so it is
     * set by the time a user can click.
     */
    lateinit var mView: View //Document Create Fragment View
    /**
     * Set only when the attaching context is a HomeActivity; otherwise it stays uninitialized, and
     * onCreateView's first use of it throws.
     */
    lateinit var mContext: HomeActivity
    lateinit var mCallback: DocumentCreateInterface
    lateinit var mToolbar: Toolbar
    lateinit var mDocumentCreateRootElement: LinearLayout
    lateinit var mDocumentCreateProgressbar: LinearLayout
    lateinit var mDocumentNameEdit: EditText
    lateinit var mDocumentNameHint: TextView
    lateinit var mCreateDocumentButton: Button
    /**
     * Maps a radio group's id (the field id) to the text of its checked option; each change
     * overwrites the entry, so only the latest choice per group is kept.
     */
    private var radioGroupData = HashMap<Int, String>()
    /**
     * Used both to fetch the fields and in the create request; the caller sets it before the view
     * is created, because the fetch starts in onCreateView.
     */
    var folderId: Int = 0
    /**
     * Always 1 here; it is passed unchanged to the field fetch.
     */
    private var pageId: Int = 1
    /**
     * Success callbacks append to this list and nothing shown clears it, so a second successful
     * fetch would add every field again and getViewList would add cards for all of them.
     */
    var getFieldsList: ArrayList<DocumentFolderField> = arrayListOf()

    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    /**
     * Built only in the button's click handler, just before documentCreateApiCall reads it;
     * calling that method earlier throws on the uninitialized property.
     */
    lateinit var mDocumentCreateRequest: CreateDocumentRequest
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is HomeActivity) {
            mContext = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_create_document, container, false)

        // mContext is assigned by onAttach (or the caller) before this runs, because its toolbar
        // layout is hidden right after.
        initialization(view)

        // Hide the activity's toolbar layout
        mContext.mToolbarLayout.visibility = View.GONE

        // The toolbar's navigation icon pops this fragment only when a back stack entry exists;
        // with an empty stack a tap does nothing.
        mToolbar.setNavigationOnClickListener {
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStackImmediate()
            }
        }

        mToolbar.title = "Create Document"
        // The form is built in this call's success callback, not here; until then only the name
        // box and button exist.
        getFieldsList(pageId)
        mView = view
        return view
    }

    /**
     * Shows the progress bar, then requests the folder's fields for the given page; success fills
     * getFieldsList and builds the form, and failure only hides the progress bar and shows a
     * toast.
     */
    fun getFieldsList(pageId: Int) {
        mDocumentCreateProgressbar.visibility = View.VISIBLE
        api.getDocumentFields(mContext, folderId, pageId, object : GetFieldsInterface {

            // On failure getViewList never runs, so the create button gets no click listener and
            // tapping it does nothing.
            override fun failed(response: Response<GetFieldResponse>) {
                mDocumentCreateProgressbar.visibility = View.GONE
                Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
            }

            override fun success(response: Response<GetFieldResponse>) {

                // The body, data and field list are asserted non-null; a null at any level throws
                // inside the callback, and the form is not built.
                val list = response.body()!!.data!!.documentFolderField

                // An empty list skips the copy, but getViewList still runs, so the button is wired
                // even when there are no dynamic fields.
                if (list!!.isNotEmpty()) {
                    for (i in 0 until list.size) {
                        getFieldsList.add(list[i]!!)
                    }
                }

                // getViewList runs before the progress bar hides, so the bar stays up while the
                // cards are created.
                getViewList()
                mDocumentCreateProgressbar.visibility = View.GONE

            }
        })
    }

    /**
     * Needs a non-null inflated view; it binds the six views the rest of the class uses through
     * lateinit fields.
     */
    private fun initialization(view: View?) {
        mToolbar = view!!.findViewById(R.id.create_documents_toolbar)
        mDocumentCreateRootElement = view.findViewById(R.id.linear_document_create_root_element)
        mDocumentCreateProgressbar = view.findViewById(R.id.progress_document_create_toolbar)
        mDocumentNameEdit = view.findViewById(R.id.edit_document_name)
        mDocumentNameHint = view.findViewById(R.id.text_document_name_hint)
        mCreateDocumentButton = view.findViewById(R.id.button_create_document)
    }

    /**
     * Creates a card for each field whose type matches a branch, comparing types in upper case, so
     * "Dropdown" and "DROPDOWN" both match; unmatched types add nothing. The whole loop shares one
     * try, so a null name, id or options list stops the remaining cards, but the button is still
     * wired after the catch.
     */
    fun getViewList() {
        try {
            for (i in 0 until getFieldsList.size) {
                when ((getFieldsList[i].type)!!.uppercase()) {

                    "DROPDOWN" -> {

                        val card = card(mContext)
                        val linear = linear(mContext)
                        val textView = textData(mContext, (getFieldsList[i].name)!!)

                        // The dropdown takes the field id as its view id, the same key used for
                        // every other field type.
                        val dropDown = dropDown(mContext, getFieldsList[i].id!!)

                        val items = ArrayList<String>()
                        // The options are copied in server order; the adapter shows them in that
                        // order.
                        for (j in 0 until getFieldsList[i].value!!.options!!.size) {
                            items.add(getFieldsList[i].value!!.options!![j])
                        }

                        val adapter = ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, items)
                        dropDown.setAdapter(adapter)

                        linear.addView(textView)
                        linear.addView(dropDown)
                        card.addView(linear)

                        mDocumentCreateRootElement.addView(card)

                    }
                    "MULTIPLE CHOICE" -> {

                        val card = card(mContext)
                        val linear = linear(mContext)
                        val textView = textData(mContext, (getFieldsList[i].name)!!)

                        val radioGroup = RadioGroup(mContext)
                        // The group id equals the field id, which becomes the key in
                        // radioGroupData.
                        radioGroup.id = getFieldsList[i].id!!
                        for (j in 0 until getFieldsList[i].value!!.options!!.size) {
                            val radioButton = RadioButton(mContext)

                            // Button tinting needs API 21 or later; on older devices the buttons
                            // keep the default theme colours.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                val colors = intArrayOf(Color.BLACK,
                                        resources.getColor(R.color.orange))

                                // States pair with colours by index: disabled buttons use black,
                                // and enabled ones use the orange colour resource.
                                val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), // disabled
                                        intArrayOf(android.R.attr.state_enabled) // enabled
                                )

                                val tintList = ColorStateList(states, colors)
                                radioButton.buttonTintList = tintList
                                radioButton.invalidate()
                            }


                            radioButton.text = (getFieldsList[i].value!!.options!![j])

                            radioGroup.addView(radioButton)

                        }

                        linear.addView(textView)
                        linear.addView(radioGroup)
                        card.addView(linear)

                        // RadioGroup gives each added child that has no id a generated one, and
                        // checkedId is that id, so the checked button is found by looking it up
                        // inside linear.
                        radioGroup.setOnCheckedChangeListener({ group, checkedId ->

                            val radio: RadioButton = linear.findViewById(checkedId)
                            radioGroupData.put(group.getId(), radio.getText().toString())

                        })

                        mDocumentCreateRootElement.addView(card)

                    }
                    "CHECKBOX" -> {
                        val card = card(mContext)
                        val linear = linear(mContext)
                        val textView = textData(mContext, (getFieldsList[i].name)!!)
                        // The layout takes the field id; option k is its child k + 1, after the name.
                        linear.id = getFieldsList[i].id!!

                        linear.addView(textView)

                        for (k in 0 until getFieldsList[i].value!!.options!!.size) {
                            val checkBox = CheckBox(mContext)

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                val colors = intArrayOf(
                                        Color.BLACK,
                                        resources.getColor(R.color.orange)
                                )


                                val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), // disabled
                                        intArrayOf(android.R.attr.state_enabled) // enabled
                                )


                                val tintList = ColorStateList(states, colors)
                                checkBox.buttonTintList = tintList
                                checkBox.invalidate()
                            }

                            checkBox.text = (getFieldsList[i].value!!.options!![k])
                            linear.addView(checkBox)
                        }

                        card.addView(linear)
                        mDocumentCreateRootElement.addView(card)

                    }
                    "DATETIME" -> {

                        try {
                            val card = card(mContext)
                            val linear = linear(mContext)

                            val textView = textData(mContext, (getFieldsList[i].name)!!)
                            val edittext = EditText(mContext)
                            edittext.id = getFieldsList[i].id!!
                            // Making the field non-focusable keeps the keyboard from opening, so a
                            // tap goes straight to the click listener and the pickers.
                            edittext.isFocusable = false
                            edittext.setOnClickListener(View.OnClickListener {

                                // The date picker opens on today's date rather than on any value
                                // already in the field.
                                val c = Calendar.getInstance()
                                val currentYear = c.get(Calendar.YEAR)
                                val currentMonth = c.get(Calendar.MONTH)
                                val currentDay = c.get(Calendar.DAY_OF_MONTH)

                                val c2 = Calendar.getInstance()
                                val currentHour = c2.get(Calendar.HOUR_OF_DAY)
                                val currentMinute = c2.get(Calendar.MINUTE)

                                // The picker's month is zero-based, hence the + 1, and no zero
                                // padding is added: year Y, month index 2 and day 5 become
                                // "Y-3-5".
                                val datePickerDialog = DatePickerDialog(mContext,
                                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                                            var date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth

                                            // The time picker opens only after a date is chosen,
                                            // in 24-hour mode; picking 9:05 after "Y-3-5" sets
                                            // "Y-3-5T9:5". Dismissing it leaves the field's
                                            // previous text unchanged.
                                            val timePickerDialog = TimePickerDialog(mContext, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                                edittext.setText(date + "T" + hourOfDay + ":" + minute)
                                            }, currentHour, currentMinute, true)
                                            timePickerDialog.setTitle("Select Time")
                                            timePickerDialog.show()

                                        }, currentYear, currentMonth, currentDay)
                                datePickerDialog.show()

                            })

                            linear.addView(textView)
                            linear.addView(edittext)
                            // colorView is applied after the edit text has been added to its
                            // layout.
                            colorView(mContext, edittext)

                            card.addView(linear)

                            mDocumentCreateRootElement.addView(card)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    "DATE" -> {
                        try {
                            val card = card(mContext)
                            val linear = linear(mContext)

                            val textView = textData(mContext, (getFieldsList[i].name)!!)
                            val edittext = EditText(mContext)
                            edittext.id = getFieldsList[i].id!!
                            edittext.isFocusable = false
                            edittext.setOnClickListener(View.OnClickListener {

                                val c = Calendar.getInstance()
                                val currentYear = c.get(Calendar.YEAR)
                                val currentMonth = c.get(Calendar.MONTH)
                                val currentDay = c.get(Calendar.DAY_OF_MONTH)

                                // Same unpadded date format as the DATETIME branch, without the
                                // time part: month index 2 and day 5 give "Y-3-5".
                                val datePickerDialog = DatePickerDialog(mContext,
                                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                                            edittext.setText("" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth)

                                        }, currentYear, currentMonth, currentDay)

                                datePickerDialog.show()
                            })

                            linear.addView(textView)
                            linear.addView(edittext)
                            colorView(mContext, edittext)
                            card.addView(linear)

                            mDocumentCreateRootElement.addView(card)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "NUMBER", "TEXT", "EMAIL", "PARAGRAPH", "URL" -> {
                        val card = card(mContext)
                        val linear = linear(mContext)

                        val textView = textData(mContext, (getFieldsList[i].name)!!)

                        // Input type of the field's edit text
                        val inputType = when (getFieldsList[i].type!!.uppercase()) {
                            "NUMBER" -> InputType.TYPE_CLASS_NUMBER
                            "URL" -> InputType.TYPE_TEXT_VARIATION_URI
                            "EMAIL" -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            else -> InputType.TYPE_CLASS_TEXT
                        }

                        // TEXT and PARAGRAPH both fall to TYPE_CLASS_TEXT, so they get the same
                        // input type.
                        val editText = editText(mContext, (getFieldsList[i].id)!!, inputType)

                        linear.addView(textView)
                        linear.addView(editText)
                        card.addView(linear)

                        mDocumentCreateRootElement.addView(card)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Setting the listener replaces any earlier one, so running getViewList again leaves a
        // single handler.
        mCreateDocumentButton.setOnClickListener(View.OnClickListener {


            // The values are collected before any check, so this runs on every click, even when
            // the name is empty.
            val fields = collectData(mView, getFieldsList, radioGroupData)
            // Only an empty name is rejected here; a name of spaces passes.
            if (mDocumentNameEdit.text.toString().isNotEmpty().not()) {
                mDocumentNameEdit.error = "Document Name Cannot Be Empty"
            } else {
                if (checkDynamicValidation()) {
                    mDocumentCreateRequest = CreateDocumentRequest(fields, folderId, mDocumentNameEdit.text.toString())
                    // On success the fragment pops itself if a back stack entry exists, and the
                    // catch keeps a failed pop from crashing the click.
                    documentCreateApiCall(object : DocumentSuccessInterface {
                        override fun success() {
                            try {
                                if (fragmentManager.backStackEntryCount > 0) {
                                    fragmentManager.popBackStackImmediate()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }


        })

    }

    /**
     * Returns true when no required field fails its check; fields with isRequired false are
     * skipped, and a field whose value is null throws here.
     */
    fun checkDynamicValidation(): Boolean {

        var isValid = true
        for (index in getFieldsList.indices) {
            if (getFieldsList[index].value!!.isRequired!!) {
                // checkFieldValidation is called before "&& isValid", so every required field is
                // checked, not just those up to the first failure. A null isRequired throws.
                isValid = if (checkFieldValidation(getFieldsList[index], radioGroupData, mView, mContext) && isValid) {
                    true
                } else {
                    false
                }
            }
        }
        return isValid
    }

    /**
     * Sends mDocumentCreateRequest. On success it runs the caller's callback first, then shows a
     * toast on mContext.
     */
    fun documentCreateApiCall(callback: DocumentSuccessInterface) {
        try {
            api.createDocument(mContext, mDocumentCreateRequest, object : CreateDocInterface {
                override fun success(response: Response<ResponseBody>) {
                    callback.success()
                    Toast.makeText(mContext, "Document Created Successfully", Toast.LENGTH_SHORT).show()
                }

                override fun failed(response: Response<ResponseBody>) {

                }
            })
        } catch (e: Exception) {
            // This catch covers only exceptions thrown while createDocument is being called, not
            // errors reported later through the callback.
            e.printStackTrace()
        }
    }
}
