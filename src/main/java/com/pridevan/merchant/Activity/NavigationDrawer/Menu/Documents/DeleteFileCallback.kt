package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import com.pridevan.merchant.Endpoint.DocumentInterface.DeleteFileInterface

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Reports a deleted file to the caller; a failed delete is not reported.
 */
class DeleteFileCallback(private val callback: DeleteSuccessInterface) : DeleteFileInterface {

    override fun success(response: Response<ResponseBody>?) {
        callback.success()
    }

    override fun failed(response: Response<ResponseBody>?) {
    }
}
