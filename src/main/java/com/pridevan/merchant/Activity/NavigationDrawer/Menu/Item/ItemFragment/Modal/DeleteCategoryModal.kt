/*
 * Shows a confirmation dialog for deleting one category by id and, once confirmed, asks the server
 * to delete it. The caller constructs it with a context and id, assigns category_Fragment, then
 * calls init(). init builds and shows the dialog and wires both buttons. The yes button passes the
 * id to Api.deleteCategory, whose callbacks read a JSON "code" field to decide whether to toast,
 * dismiss and tell the fragment to reload.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Category_Fragment
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.DeleteDataInterface
import com.pridevan.merchant.R
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class DeleteCategoryModal(context: Context, id: Int) {
    var mContext: Context = context!!
    var id = id
    var api = Api()
    /**
     * Must be assigned before a delete succeeds, because the success callback calls resetData() on
     * it and reading an unassigned lateinit throws.
     */
    lateinit var category_Fragment: Category_Fragment

    fun init() {
        val dialog = Dialog(mContext)
        // The Api is initialized on every init() call, before any request is sent through it.
        api!!.initialization()
        dialog.setContentView(R.layout.delete_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val prompt_title = dialog.findViewById(R.id.prompt_message) as TextView
        val yes = dialog.findViewById(R.id.yes) as TextView
        val no = dialog.findViewById(R.id.no) as TextView

        dialog.show()

        var colorPrimary = Color.parseColor("#879977")
        var primaryDarkRed = FloatArray(3)
        // Pure red has an HSV value of 1.0, and scaling index 2 by 0.8 gives 0.8. That gives the
        // no button a darker red, near #CC0000.
        Color.colorToHSV(Color.parseColor("#FF0000"), primaryDarkRed)
        primaryDarkRed[2] *= 0.8f

        yes.setTextColor(colorPrimary)
        no.setTextColor(Color.HSVToColor(primaryDarkRed))

        prompt_title.text = mContext!!.resources.getString(R.string.sure_want_to_delete)

        // Each tap sends a new delete request, and the dialog stays open until a response arrives.
        yes.setOnClickListener {
            api!!.deleteCategory(mContext!!, id, object : DeleteDataInterface {

                override fun success(response: Response<ResponseBody>) {
                    var json = JSONObject(response.body()?.string())

                    // Only a body code of 200 dismisses the dialog and refreshes the list. Any
                    // other code leaves the dialog open with no message.
                    if (json.getInt("code") == 200) {
                        Toast.makeText(mContext!!, mContext!!.resources.getString(R.string.delete_successful), Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                        category_Fragment!!.resetData()
                    }
                }

                override fun error(response: Response<ResponseBody>) {
                    val mJsonObject = JSONObject(response.errorBody()?.string())
                    Log.d("------", mJsonObject.length().toString())
                    Log.d("------", mJsonObject.toString())
                    // An error body with code 400 is reported as a missing category and closes the
                    // dialog. Other codes are only logged.
                    if (mJsonObject.getInt("code") == 400) {
                        Toast.makeText(mContext!!, mContext!!.resources.getString(R.string.category_not_found), Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    }
                }

                override fun failed(t: Throwable?) {
                    // Network or conversion failures are only logged, and the dialog stays open.
                    Log.e("error", t?.message)
                }
            })
        }

        no.setOnClickListener {
            dialog.dismiss()
        }
    }

}
