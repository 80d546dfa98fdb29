/*
 * Callbacks receive lists of merchant payment methods rather than Responses; only failed's list
 * may be null, and error gets a non-null Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.PaymentMethods

interface PaymentMethodCallback {
    fun success(
        paymentMethods: List<PaymentMethods.Data.MerchantPaymentMethod>
    )

    fun failed(
        response: List<PaymentMethods.Data.MerchantPaymentMethod>?
    )

    fun error(t: Throwable)
}
