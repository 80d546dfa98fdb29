/*
 * Receives the location of a tapped sales report row through clicked.
 */
package com.pridevan.merchant.Activity.adapter

import com.pridevan.merchant.Endpoint.Model.LocationSalesReportResponse

interface LocationSalesReportAdapterInterface {
    fun clicked(loc:LocationSalesReportResponse.Data.Location)
}
