/*
 * Shows a dialog that collects a tax name, rate and type and sends them to the server through
 * Api.createTax. It reuses the discount dialog layout, changes its hints to tax wording, and fills
 * the type spinner with two options. The chosen position is kept in taxSelected. On submit the
 * position is mapped to an API type string and the fields are checked. The CreateInterface
 * callbacks then close the dialog and show ItemMenu's tax fragment on code 200, or hide the
 * progress overlay on an error or failure.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.util.Log
import android.widget.Toast
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.CreateInterface
import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class AddTax (context: Context, itemMenu: ItemMenu){
    var mContext:Context = context
    var mItemMenu:ItemMenu= itemMenu
    var api= Api()
    fun init() {
        val mDialog = Dialog(mContext)
        // Api is set up before any submit can call createTax.
        api.initialization()
        mDialog.setContentView(R.layout.dialog_edit_discount)
        mDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The views keep their discount ids, and only the hints set below change what the user
        // sees.
        val taxName = mDialog.findViewById(R.id.discount_name) as EditText
        val taxType = mDialog.findViewById(R.id.discount_type) as BetterSpinner
        val taxRate = mDialog.findViewById(R.id.discount_rate) as EditText
        val submit = mDialog.findViewById(R.id.discount_submit) as Button
        val displayProgress = mDialog.findViewById(R.id.dialog_submit_progres) as RelativeLayout
        var listItem = ArrayList<String>()
        // Holds the position of the chosen type. It starts at 0, so a submit without a pick sends
        // "inclusive".
        var taxSelected = 0
        taxType.hint = mContext.resources.getString(R.string.select_tax_type)
        taxName.hint = mContext.resources.getString(R.string.enter_tax_name)
        // List order matters: the submit listener maps position 0 to "inclusive" and position 1 to
        // "additive".
        listItem.add("Include Tax in Item Price")
        listItem.add("Add Tax to Item Price")
        var adapter = ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, listItem)
        taxType.setAdapter(adapter)
        taxType.setSelection(taxSelected)
        taxType.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores the picked position, which the submit click reads later.
                taxSelected = position
            }
        })
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var addTaxName = taxName.text.toString()
                var addTaxRate = taxRate.text.toString()
                var addTaxType = ""
                // A position other than 0 or 1 would leave the type empty, and the check below
                // would then fail.
                if (taxSelected == 0) {
                    addTaxType = "inclusive"
                }
                if (taxSelected == 1) {
                    addTaxType = "additive"
                }
                // The rate must be a number, so a rate of spaces or a lone point fails this check.
                if (addTaxName.isNotEmpty() && addTaxRate.toFloatOrNull() != null && addTaxType.isNotEmpty() && addTaxName.isNotEmpty() && addTaxRate.isNotEmpty()) {
                    displayProgress.visibility = View.VISIBLE
                    // "12.5" becomes 12.5f.
                    api.createTax(mContext, addTaxName, addTaxRate.toFloat(), addTaxType, object : CreateInterface {
                        override fun success(response: Response<ResponseBody>) {
                            val json = JSONObject(response.body()?.string())
                            // Only a body code of 200 counts as created. The dialog then closes
                            // and the tax fragment is shown.
                            if (json.get("code") == 200) {
                                Toast.makeText(mContext, mContext.resources.getString(R.string.success_created), Toast.LENGTH_LONG).show()
                                mDialog.dismiss()
                                displayProgress.visibility = View.GONE
                                mItemMenu.displayFragment(mItemMenu.taxFragment())
                            }
                        }

                        override fun error(response: Response<ResponseBody>) {
                            val errorBody = JSONObject(response.errorBody()?.string())
                            Log.d("------", errorBody.toString())
                            // A code of 400 closes the dialog with a message, while other codes
                            // leave it open.
                            if (errorBody.getInt("code") == 400) {
                                Toast.makeText(mContext, mContext.resources.getString(R.string.tax_not_found), Toast.LENGTH_LONG).show()
                                mDialog.dismiss()
                            }

                            displayProgress.visibility = View.GONE
                        }

                        override fun failed(t: Throwable?) {
                            // A failed call only hides the overlay, so the dialog stays open for
                            // another try.
                            displayProgress.visibility = View.GONE
                        }
                    })
                } else {
                    // Field errors are set below and the dialog stays open.
                    displayProgress.visibility = View.GONE
                    // Only a blank name and a rate that is not a number get an error, so an empty
                    // type shows no message.
                    if (addTaxName.isBlank()) {
                        taxName.error = mContext.resources.getString(R.string.enter_name)

                    }
                    // For example, "abc" or "" gets the rate error, while "12.5" does not.
                    if (addTaxRate.toFloatOrNull() == null) {
                        taxRate.error = mContext.resources.getString(R.string.enter_rate)
                    }

                }
            }
        })
        // The dialog is shown only after every listener has been attached.
        mDialog.show()
    }
}
