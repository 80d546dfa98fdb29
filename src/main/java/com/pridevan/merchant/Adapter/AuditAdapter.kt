/*
 * Backs an audit list of item batches, marking each barcode as sold or not sold and flagging the
 * ones the user has scanned. Callers add batches with setDataValue, which appends rather than
 * replaces, and report scans with setScannedBarcode. A matched barcode is kept in barcodeList so
 * its icon stays after later scans.
 */
package com.pridevan.merchant.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.pridevan.merchant.Activity.ScanCountInterface
import com.pridevan.merchant.Endpoint.ApiModel.BatchReportModel
import com.pridevan.merchant.R

class AuditAdapter : BaseAdapter(){
    var data = mutableListOf<BatchReportModel.Data.ItemBatch>()
    /**
     * Set only by the two-argument setDataValue; getView throws if that overload has not been
     * called first.
     */
    lateinit var mContext:Context

    var lastScanned: String= ""
    var barcodeList=ArrayList<String>()

    lateinit var callback:ScanCountInterface

    override fun getItem(position: Int): BatchReportModel.Data.ItemBatch {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    fun setDataValue(context:Context,data:List<BatchReportModel.Data.ItemBatch>){
        this.data.addAll(data)
        mContext=context
        notifyDataSetChanged()
    }
    fun setDataValue(data:List<BatchReportModel.Data.ItemBatch>){
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * No refresh is requested here, so the new scan shows only when the list next redraws its
     * rows.
     */
    fun setScannedBarcode(barcode:String){
        lastScanned=barcode

    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated every time, and convertView is ignored.
        val gridView = LayoutInflater.from(mContext).inflate(R.layout.audit_adapter, parent, false)

        // set grid text value
        val barcode = gridView.findViewById<TextView>(R.id.audit_barcode)
        val status = gridView.findViewById<ImageView>(R.id.audit_status)
        val stsText = gridView.findViewById<TextView>(R.id.text_status)

        val itemData = data.get(position)

        barcode.text = itemData!!.barcode
        // A null isSold counts as not sold.
        val sold: Boolean = itemData.isSold == true


        if (sold) {
           stsText.text = "SOLD"
            stsText.setTextColor(mContext.resources.getColor(R.color.green))
            status.setImageResource(R.drawable.stock_sold)


        } else {
           stsText.text = "NOT SOLD"
            stsText.setTextColor(mContext.resources.getColor(R.color.red))


        }
// Barcodes matched by earlier scans keep the icon after lastScanned moves on to a later scan.
if(barcodeList.contains(data[position]!!.barcode))
{
    status.setImageResource(R.drawable.stock_sold)
}

        // The row matching the latest scan gets the sold icon and its barcode is recorded; the
        // barcode must be non-null because of !!.
        if(data[position]!!.barcode!!.equals(lastScanned)){
            status.setImageResource(R.drawable.stock_sold)
                 barcodeList.add(lastScanned)

        }

        return gridView

    }




}
