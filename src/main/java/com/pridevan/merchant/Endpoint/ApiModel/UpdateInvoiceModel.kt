/*
 * Carries an invoice number, a file URL and a purchase order bill id, all as strings.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class UpdateInvoiceModel(var file_url:String,var invoice_no:String,var purchase_order_bill_id:String)
