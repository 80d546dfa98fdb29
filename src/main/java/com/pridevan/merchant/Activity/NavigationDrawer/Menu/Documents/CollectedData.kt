/*
 * Builds the request field list for a document by walking every field definition in order, finding
 * each input view by the field id, and adding one CreateDocumentRequest.Field for each field that
 * has a value. Empty fields are left out rather than sent as empty strings, so the result can be
 * shorter than getFieldsList. It reads the same views, the same checkbox child layout and the same
 * radioGroupData map that checkFieldValidation reads, so the two must agree on ids and layout.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateDocumentRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.weiwangcn.betterspinner.library.BetterSpinner

/**
 * Returns the value pairs in the same order as getFieldsList, with empty fields skipped.
 */
fun collectData(view: View?, getFieldsList: ArrayList<GetFieldResponse.Data.DocumentFolderField>, radioGroupData: HashMap<Int, String>?): ArrayList<CreateDocumentRequest.Field> {

    val fields: ArrayList<CreateDocumentRequest.Field> = arrayListOf()

    // One try wraps the whole loop, so an exception on any field ends collection, and the fields
    // gathered before it are still returned.
    try {


        for (i in 0 until getFieldsList.size) {
            // The type is uppercased so the match ignores case. A type that matches no branch adds
            // nothing for that field.
            when (getFieldsList[i].type!!.uppercase()) {
                "TEXT" -> {
                    val mTextBox: EditText? = view!!.findViewById(getFieldsList[i].id!!)
                    // The value is sent as the raw text typed by the user, with no trimming or
                    // format check, so a field holding only spaces is still sent.
                    if (mTextBox!!.text.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        mTextBox.text.toString()
                                )
                        )
                    }
                }



                "NUMBER" -> {
                    val mTextBox: EditText = view!!.findViewById(getFieldsList[i].id!!)
                    if (mTextBox.text.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        mTextBox.text.toString()
                                )
                        )
                    }
                }

                "PARAGRAPH" -> {
                    val mTextBox: EditText = view!!.findViewById(getFieldsList[i].id!!)
                    if (mTextBox.text.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        mTextBox.text.toString()
                                )
                        )
                    }
                }

                "EMAIL" -> {
                    val emailTextBox: EditText = view!!.findViewById(getFieldsList[i].id!!)
                    if (emailTextBox.text.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        emailTextBox.text.toString()
                                )
                        )
                    }

                }

                "URL" -> {
                    val urlTextBox: EditText = view!!.findViewById(getFieldsList[i].id!!)
                    if (urlTextBox.text.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        urlTextBox.text.toString()
                                )
                        )
                    }
                }

                "DATE" -> {
                    val mTextBox: EditText = view!!.findViewById(getFieldsList[i].id!!)
                    if (mTextBox.text.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        mTextBox.text.toString()
                                )
                        )
                    }
                }

                "DATETIME" -> {
                    val mTextBox: EditText = view!!.findViewById(getFieldsList[i].id!!)
                    // DATETIME reads the text the same way as DATE, so the value is whatever
                    // string the input currently shows.
                    if (mTextBox.text.toString().isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        mTextBox.text.toString()
                                )
                        )
                    }

                }

                "DROPDOWN" -> {

                    val spinnerList: BetterSpinner = view!!.findViewById(getFieldsList[i].id!!)
                    val str = spinnerList.text
                    // An unselected BetterSpinner has empty text, so that dropdown is left out.
                    if (str.isNotEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        spinnerList.text.toString()
                                )
                        )
                    }

                }

                "CHECKBOX" -> {

                    val cb: ViewGroup = view!!.findViewById(getFieldsList[i].id!!)
                    val optionList: ArrayList<String> = arrayListOf()
                    // Option checkboxes follow the field name in the layout that has the field id
                    for (j in 0 until getFieldsList[i].value!!.options!!.size) {
                        // The cast to CheckBox throws if a child at that index is some other view
                        // type. The exception is caught below and stops all remaining fields.
                        val cboption: CheckBox = cb.getChildAt(j + 1) as CheckBox
                        if (cboption.isChecked) {
                            optionList.add(getFieldsList[i].value!!.options!![j])
                        }
                    }
                    // The chosen options become one string through ArrayList.toString, so ticking
                    // "A" and "B" sends "[A, B]". Options are listed in their definition order,
                    // not in the order they were clicked.
                    if (optionList.size > 0) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        optionList.toString()
                                )
                        )
                    }

                }

                "MULTIPLE CHOICE" -> {

                    // The answer comes from radioGroupData, not from this view, so a selection is
                    // only sent if that map was updated with it.
                    val rg: RadioGroup = view!!.findViewById(getFieldsList[i].id!!)
                    // radioGroupData maps field id to the chosen option text. A field with no
                    // entry in the map is skipped.
                    if (!radioGroupData!![getFieldsList[i].id!!].isNullOrEmpty()) {
                        fields.add(
                                CreateDocumentRequest.Field(
                                        getFieldsList[i].id!!,
                                        radioGroupData[getFieldsList[i].id]
                                )
                        )
                    }
                }

            }
        }
    } catch (e: Exception) {
        // After a failure, the list still holds every field added before the exception.
        e.printStackTrace()
    }
    // An empty list means no field had a value, or the first field failed.
    return fields
}
