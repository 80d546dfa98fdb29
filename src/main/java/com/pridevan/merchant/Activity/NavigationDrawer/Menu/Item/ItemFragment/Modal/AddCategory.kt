/*
 * Shows a dialog that asks for a category name and sends it to the server through
 * Api.createCategory. init sets up Api, builds the dialog and shows it. The submit click checks
 * the name and shows the progress overlay. The CreateInterface callbacks then close the dialog and
 * switch ItemMenu to the category fragment on code 200, or hide the overlay on an error or failed
 * call. The dialog, its views and the overlay are locals that the listeners capture, so each init
 * call makes a fresh dialog.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.util.Log
import android.widget.Toast
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.CreateInterface
import com.pridevan.merchant.R
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class AddCategory (context: Context, itemMenu: ItemMenu){
    var mContext:Context = context
    var mItemMenu:ItemMenu = itemMenu
    var api= Api()
    fun init() {
        // Api must be initialised before the submit listener can call createCategory.
        api.initialization()
        val mDialog=Dialog(mContext)
        mDialog.setContentView(R.layout.dialog_add_category)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        mDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val categoryName=mDialog.findViewById(R.id.name)as EditText
        val submit = mDialog.findViewById(R.id.submit) as Button
        val submitProgress=mDialog.findViewById(R.id.submit_progres)as RelativeLayout
        submit.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v:View?) {
                var name = categoryName.text.toString()
                // A whitespace-only name such as "   " fails here, because isNotBlank rejects it.
                if (name.isNotEmpty()&&name.isNotBlank()){
                    submitProgress.visibility=View.VISIBLE
                    api.createCategory(mContext,name,object:CreateInterface{
                        override fun success(response: Response<ResponseBody>) {
                            // The body is parsed as JSON, and the server's own code field decides
                            // the outcome: only 200 counts as created.
                            val json=JSONObject(response.body()?.string())
                            if (json.get("code")==200){
                                Toast.makeText(mContext,mContext.resources.getString(R.string.success_created),Toast.LENGTH_LONG).show()
                                mDialog.dismiss()
                                submitProgress.visibility=View.GONE
                                // ItemMenu switches to the category fragment once the category has
                                // been created.
                                mItemMenu.displayFragment(mItemMenu.categoryFragment())
                            }
                        }
                        override fun error(response: Response<ResponseBody>) {
                            val errorBody=JSONObject(response.errorBody()?.string())
                            Log.d("------",errorBody.toString())
                            // Only code 400 closes the dialog. The overlay is hidden for every
                            // error code, so the user can submit again.
                            if(errorBody.getInt("code")==400){
                                Toast.makeText(mContext,mContext.resources.getString(R.string.discount_not_found),Toast.LENGTH_LONG).show()
                                mDialog.dismiss()
                            }
                            submitProgress.visibility=View.GONE
                        }

                        override fun failed(t: Throwable?) {
                            // A network failure only hides the overlay, so the dialog stays open
                            // for another try.
                            submitProgress.visibility=View.GONE
                        }
                    })
                }else{
                    submitProgress.visibility=View.GONE
                    // The error appears on the name field and the dialog stays open.
                    categoryName.error=mContext.resources.getString(R.string.categoryname_required)
                }
            }
        })
        mDialog.show()
    }

}
