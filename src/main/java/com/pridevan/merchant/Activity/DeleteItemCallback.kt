/*
 * Handles the server's reply to deleting the item open in VariationActivity. A JSON code of 200
 * starts HomeActivity and finishes the activity, and any other code shows an error toast. A body
 * that cannot be read as JSON instead clears the variation list and reloads it.
 */
package com.pridevan.merchant.Activity

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Endpoint.Interface.DeleteInterface
import com.pridevan.merchant.R
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class DeleteItemCallback(private val listener : DeleteItemClickListener) : DeleteInterface {
  override fun success(response: Response<ResponseBody>) {
    try {
      // Only a JSON code equal to the Int 200 counts as success. Any other value, including the
      // string "200", shows the error toast.
      if (JSONObject(response.body()?.string()).get("code") == 200) {
        listener.activity.startActivity(Intent(listener.activity.mContext, HomeActivity::class.java))
        listener.activity.finish()
      } else {
        Toast.makeText(listener.activity.mContext, listener.activity.resources.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
      }
    } catch (e: JSONException) {
      // A body with no code key also lands here, because get throws JSONException for a missing
      // key.
      listener.activity.mVariationList.clear()
      listener.activity.mVariationProgress.visibility = View.VISIBLE
      listener.activity.loadData()
    }
  }

  /**
   * A failed delete is ignored, so the user gets no toast.
   */
  override fun failed(response: Response<ResponseBody>) {

  }
}
