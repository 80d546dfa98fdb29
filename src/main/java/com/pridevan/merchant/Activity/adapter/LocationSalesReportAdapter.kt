/*
 * Shows one row per sales location in a list, each with the location name and its sales after
 * refunds, formatted in the given currency. Every row is inflated fresh in getView, and a tap on a
 * row hands that row's location to the supplied callback.
 */
package com.pridevan.merchant.Activity.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.pridevan.merchant.Endpoint.Model.LocationSalesReportResponse
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

class LocationSalesReportAdapter(
    var context: Context,
    var data: ArrayList<LocationSalesReportResponse.Data.Location>,
    var currencyCode: String,
    var callback: LocationSalesReportAdapterInterface
) : BaseAdapter() {
    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val gridView: View
        gridView = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false)
        val quantity_layout = gridView.findViewById<LinearLayout>(R.id.quantity_layout)
        // The shared report row's quantity block is hidden for every location row.
        quantity_layout.visibility = View.GONE
        val location = data[position]

        // Refunds are taken off the net total before display, so a netTotal of 150 with a
        // refundedAmount of 20 shows 130.
        val finalSales = location.netTotal - location.refundedAmount
        // set grid text value
        val title = gridView.findViewById<TextView>(R.id.title)
        title.text = location.locationName
        val price = gridView.findViewById<TextView>(R.id.price)
        // The amount is formatted with the currency code given at construction, so every row uses
        // that one code.
        price.text = Utils.formatCurrenyWithPrice(currencyCode, finalSales)
        gridView.setOnClickListener {
            callback.clicked(location)
        }
        return gridView
    }
}
