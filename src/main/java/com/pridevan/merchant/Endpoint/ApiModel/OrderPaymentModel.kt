/*
 * Carries one payment against a purchase order; each SerializedName ties a property to its
 * snake_case JSON key, such as paymentDate to payment_date.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

data class OrderPaymentModel(@SerializedName("amount") var amount: Double?,
                            @SerializedName("payment_date")  var paymentDate: String?,
                             @SerializedName("payment_method")var paymentMethod:String?,
                             @SerializedName("purchase_order_id") var purchaseOrderId: Int? )
