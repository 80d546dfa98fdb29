/*
 * Reports a tax as checked or unchecked with its string id, name, rate and TaxModel entry; only
 * checked accepts a null entry.
 */
package com.pridevan.merchant.Adapter.Interface

import com.pridevan.merchant.Endpoint.ApiModel.TaxModel

interface CheckTaxInterface {
    fun checked( id: String?,name: String,rate: String,tax : TaxModel.Data.Taxes?)
    fun unchecked( id: String?,name: String,rate: String,tax : TaxModel.Data.Taxes)
}
