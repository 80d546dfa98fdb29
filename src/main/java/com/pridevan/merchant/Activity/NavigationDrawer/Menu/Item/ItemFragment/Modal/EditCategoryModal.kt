/*
 * Loads a category by id into an edit dialog and sends the changed name back to the server. After
 * construction the caller assigns category_Fragment and calls init(). init shows a progress view
 * while Api.getCategoryByID fetches the record, then swaps in the input layout filled with the
 * current name. Submitting a non-empty name calls Api.updateCategory, and a body code of 200
 * dismisses the dialog and makes the fragment reload its data. The dialog reuses the add-category
 * layout.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Category_Fragment
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.GetDataInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateDataInterface
import com.pridevan.merchant.R
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class EditCategoryModal (context: Context, id: Int) {
    var mContext: Context = context!!
    var api = Api()
    var id = id
    /**
     * Must be assigned before an update succeeds, since the update success callback calls
     * resetData() on it.
     */
    lateinit var category_Fragment: Category_Fragment

    fun init() {
        val dialog = Dialog(mContext)
        api!!.initialization()
        dialog.setContentView(R.layout.dialog_add_category)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val name = dialog.findViewById(R.id.name) as EditText
        val submit = dialog.findViewById(R.id.submit) as Button
        val mProgress = dialog.findViewById(R.id.progress) as RelativeLayout
        val mLayoutinput = dialog.findViewById(R.id.layout) as LinearLayout
        val submitProgress = dialog.findViewById(R.id.submit_progres) as RelativeLayout

        // The input stays hidden until the fetched name is filled in, so nothing can be submitted
        // before the current value loads.
        mProgress!!.visibility = View.VISIBLE
        mLayoutinput!!.visibility = View.GONE

        api!!.getCategoryByID(mContext!!, id, object : GetDataInterface{
            override fun success(response: Response<ResponseBody>) {
                // Expects a body shaped like {"data":{"category":{"name":...}}}. A missing "data"
                // or "category" key throws before the try block, while only a missing "name"
                // reaches the catch and closes the dialog.
                val json = JSONObject(response.body()?.string())
                val data = json.getJSONObject("data")
                val category = data.getJSONObject("category")
                try {
                    name.setText(category.getString("name"))

                    mProgress!!.visibility = View.GONE
                    mLayoutinput!!.visibility = View.VISIBLE
                } catch (e: JSONException) {
                    dialog!!.dismiss()
                }
            }

            override fun error(response: Response<ResponseBody>) {
                val mJsonObject = JSONObject(response.errorBody()?.string())
                Log.d("------", mJsonObject.toString())
                // Code 400 closes the dialog with a toast. Other error codes leave the progress
                // view showing.
                if (mJsonObject.getInt("code") == 400) {
                    Toast.makeText(mContext, mContext!!.resources.getString(R.string.discount_not_found), Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
            }

            // Failures are ignored here, so the progress view stays visible.
            override fun failed(t: Throwable?) {

            }

        })

        submit.setOnClickListener {
            submitProgress!!.visibility = View.VISIBLE
            // The name is read as typed. An empty string has length 0 and takes the else branch,
            // which marks the field with an error instead of sending a request.
            var newName = name.text.toString()
            if (newName.length > 0) {
                if (newName.length > 0) {
                    api!!.updateCategory(mContext!!, id, newName, object : UpdateDataInterface {
                        override fun success(response: Response<ResponseBody>) {
                            val json = JSONObject(response.body()?.string())
                            // Only a code of 200 in the body closes the dialog and reloads the
                            // list. Any other value leaves the dialog open.
                            if (json.get("code") == 200) {
                                Toast.makeText(mContext, mContext!!.resources.getString(R.string.success_updated), Toast.LENGTH_LONG).show()
                                dialog.dismiss()
                                category_Fragment.resetData()
                            }
                        }

                        // An update error with code 400 closes the dialog with a
                        // category-not-found toast. Other codes are only logged.
                        override fun error(response: Response<ResponseBody>) {
                            val mJsonObject = JSONObject(response.errorBody()?.string())
                            Log.d("------", mJsonObject.toString())
                            if (mJsonObject.getInt("code") == 400) {
                                Toast.makeText(mContext, mContext!!.resources.getString(R.string.category_not_found), Toast.LENGTH_LONG).show()
                                dialog.dismiss()
                            }
                        }

                        override fun failed(t: Throwable?) {

                        }
                    })
                }
                // The submit indicator is hidden as soon as the request is issued, without waiting
                // for its callback.
                submitProgress!!.visibility = View.GONE

            } else {
                submitProgress!!.visibility = View.GONE
                name!!.setError(mContext!!.resources.getString(R.string.categoryname_required))
            }

        }

        // The dialog is shown after the fetch has started, so the user first sees the progress
        // view.
        dialog.show()
    }

}
