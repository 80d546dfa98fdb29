/*
 * Callbacks take a bare ResponseBody with no Response wrapper, so no status code or headers are
 * passed on.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody

interface S3DownloadCallback {
    fun success(responseBody: ResponseBody)
    fun failed(responseBody: ResponseBody)
    fun error(t: Throwable?)
}
