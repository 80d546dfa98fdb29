/*
 * Deletes a variation when clicked: it asks the activity's Api to delete the given id, closes the
 * confirmation dialog at once, and on reply either reloads the activity's variation list or shows
 * a generic error toast. The reload path clears mVariationList, shows mVariationProgress and calls
 * loadData, so the list is rebuilt from the server rather than edited locally.
 */
package com.pridevan.merchant.Activity

import android.app.Dialog
import android.view.View
import android.view.View.OnClickListener
import android.widget.Toast
import com.pridevan.merchant.Endpoint.Interface.DeleteInterface
import com.pridevan.merchant.R
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class DeleteVariationClickListener constructor(
    private val listener: VariationItemClickListener,
    private val id: Int,
    private val dialog: Dialog
) : OnClickListener {
    override fun onClick(v: View?) {
        listener.activity.api.deleteVariation(
            listener.activity.mContext,
            id,
            object : DeleteInterface {
                override fun success(response: Response<ResponseBody>) {
                    try {
                        val responseData = response.body()
                        val jsonResponse = JSONObject(responseData?.string())
                        // The parsed code must equal the number 200; a string "200" or any other
                        // code falls through to the error toast.
                        if (jsonResponse.get("code") == 200) {
                            listener.activity.mVariationList.clear()
                            listener.activity.mVariationProgress.visibility = View.VISIBLE
                            listener.activity.loadData()
                        } else {
                            Toast.makeText(
                                listener.activity.mContext,
                                listener.activity.resources.getString(R.string.something_went_wrong),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (exception: JSONException) {
                        // A body that can't be parsed as JSON still reloads the list, the same as
                        // a 200 code.
                        listener.activity.mVariationList.clear()
                        listener.activity.mVariationProgress.visibility = View.VISIBLE
                        listener.activity.loadData()
                    }
                }

                // A non-success response shows the generic error toast and leaves the list as it
                // is.
                override fun failed(response: Response<ResponseBody>) {
                    try {
                        Toast.makeText(
                            listener.activity.mContext,
                            listener.activity.resources.getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (exception: JSONException) {
                        listener.activity.mVariationList.clear()
                        listener.activity.mVariationProgress.visibility = View.VISIBLE
                        listener.activity.loadData()
                    }
                }

            })
        // Runs right after the request is queued, so the dialog closes before the reply arrives.
        dialog.dismiss()
    }
}
