/*
 * Makes an invoice record of seven strings Parcelable so it can pass between Android components;
 * CREATOR rebuilds each instance through the Parcel constructor, which reads fields in write
 * order.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import android.os.Parcel
import android.os.Parcelable

data class GRNInvoice(
    var amount: String,
    var due_amount: String,
    var file_url: String,
    var invoice_no: String,
    var purchase_order_id: String,
    var supplier_id: String,
    var transfer_order_id: String,
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; any null string read here throws
     * NullPointerException through the !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(due_amount)
        parcel.writeString(file_url)
        parcel.writeString(invoice_no)
        parcel.writeString(purchase_order_id)
        parcel.writeString(supplier_id)
        parcel.writeString(transfer_order_id)
    }

    /**
     * Returns zero because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR field when unparcelling; newArray returns an array of nulls
     * with the requested size.
     */
    companion object CREATOR : Parcelable.Creator<GRNInvoice> {
        override fun createFromParcel(parcel: Parcel): GRNInvoice {
            return GRNInvoice(parcel)
        }

        override fun newArray(size: Int): Array<GRNInvoice?> {
            return arrayOfNulls(size)
        }
    }
}
