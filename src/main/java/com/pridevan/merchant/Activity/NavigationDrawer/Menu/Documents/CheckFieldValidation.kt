/*
 * Checks that one dynamic document field has a value, picking the check by the field's type and
 * finding the input view by the field id inside the given view. Text-style inputs get an inline
 * error on the EditText. Dropdown, checkbox and multiple-choice fields show a short Toast through
 * the activity instead. Multiple-choice answers are not read from the view but from
 * radioGroupData, keyed by field id.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.weiwangcn.betterspinner.library.BetterSpinner

// Returns false and shows an error when the field has no value, true otherwise.
fun checkFieldValidation(
        field: GetFieldResponse.Data.DocumentFolderField,
        radioGroupData: HashMap<Int, String>?,
        view: View,
        mContext: HomeActivity
): Boolean {

    // Stays true unless a branch finds the field empty, so a type with no matching branch is
    // reported as valid.
    var isValid: Boolean = true;

    // Any exception, such as a null id, type or view hit by a !! below, is printed and swallowed,
    // and the function then returns whatever isValid holds at that point.
    try {
        // The type is uppercased first, so "text" and "Text" both match the "TEXT" branch.
        when (field.type!!.uppercase()) {
            "TEXT" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                // Only emptiness is checked here: any non-empty text passes, whatever its format.
                if (mTextBox!!.text.length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }
            }

            "EMAIL" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                if (mTextBox!!.text.length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }

            }

            "URL" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                if (mTextBox!!.text.length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }

            }

            "NUMBER" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                if (mTextBox!!.text.length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }
            }

            "PARAGRAPH" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                if (mTextBox!!.text.length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }
            }

            "DATE" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                if (mTextBox!!.text.length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }
            }

            "DATETIME" -> {

                val mTextBox: EditText? = view.findViewById(field.id!!)
                if (mTextBox!!.text.toString().length == 0) {
                    mTextBox.error = field.name + " cannot be empty"
                    isValid = false;
                }

            }

            "DROPDOWN" -> {

                val spinnerList: BetterSpinner? = view.findViewById(field.id!!)
                val str = spinnerList!!.text
                // BetterSpinner text is empty until an option is picked, so an empty string means
                // nothing was selected.
                if (str.length == 0) {
                    Toast.makeText(mContext, "Select Any One Option in " + field.name, Toast.LENGTH_SHORT).show()
                    isValid = false;
                }
            }

            "CHECKBOX" -> {

                val cb: ViewGroup? = view.findViewById(field.id!!)
                val optionList: ArrayList<String> = arrayListOf()
                // Option checkboxes follow the field name in the layout that has the field id
                for (i in 0 until field.value!!.options!!.size) {
                    // For options ["A", "B"], children 1 and 2 are read. If the layout has fewer
                    // children, getChildAt returns null and the !! on the next line throws into
                    // the catch.
                    val cboption: CheckBox? = cb!!.getChildAt(i + 1) as CheckBox?
                    if (cboption!!.isChecked) {
                        optionList.add(field.value!!.options!![i])
                    }
                }
                // At least one ticked box is enough to pass.
                if (optionList.size == 0) {
                    Toast.makeText(mContext, "Select Any One Option in " + field.name, Toast.LENGTH_SHORT).show()
                    isValid = false;
                }
            }

            "MULTIPLE CHOICE" -> {

                val rg: RadioGroup? = view.findViewById(field.id!!)
                // A field id with no entry in the map counts the same as an empty choice.
                if (radioGroupData!![field.id!!].isNullOrEmpty()) {
                    Toast.makeText(mContext, "Select Any One Option in " + field.name, Toast.LENGTH_SHORT).show()
                    isValid = false;
                }
            }

        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Callers get one result per field, so checking a whole form means calling this once per
    // field.
    return isValid
}
