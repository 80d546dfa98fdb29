/*
 * Binds a list of batch items to rows showing the batch id, quantity sold and total quantity, and
 * opens the audit screen for a tapped batch. The list starts empty and is replaced as a whole by
 * setData, which also swaps the context used to inflate rows and start the activity. ListView
 * reads the rows through getCount, getItem and getView.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.pridevan.merchant.Activity.AuditActivity
import com.pridevan.merchant.Activity.BatchesActivity
import com.pridevan.merchant.Model.BatchModel
import com.pridevan.merchant.R

class BatchesListAdapter(var context: BatchesActivity) : BaseAdapter()
{
    /**
     * Starts as the constructing activity, and setData may replace it. It is used both to inflate
     * rows and to launch the audit activity.
     */
    var mContext: Context = context
    var data: ArrayList<BatchModel.Data.ItemBatch> = ArrayList()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        var rowView = LayoutInflater.from(mContext).inflate(R.layout.batches_adapter, parent, false)
        var batchId = rowView.findViewById<TextView>(R.id.batch_id)
        var batchSold = rowView.findViewById<TextView>(R.id.batch_sold)
        var batchTotalQty = rowView.findViewById<TextView>(R.id.batch_totalqty)
        var batchesPoint = rowView.findViewById<ImageView>(R.id.batches)
        val item = getItem(position)

        // Each !! throws a NullPointerException when its field is null, so every batch shown must
        // carry batchId, qtySold and qty.
        batchId.text = item.batchId!!.toString()
        batchSold.text = item.qtySold!!.toString()
        batchTotalQty.text = item.qty!!.toString()

        // The whole row opens the audit screen for this batch
        rowView.setOnClickListener {
            // The id goes as a string extra under the key "batchId", for example batch 12 is sent
            // as "12".
            mContext.startActivity(Intent(mContext, AuditActivity::class.java).putExtra("batchId", item.batchId!!.toString()))
        }
        return rowView
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): BatchModel.Data.ItemBatch {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list appear in the rows
     * the next time the view redraws.
     */
    fun setData(mContext: Context, data: ArrayList<BatchModel.Data.ItemBatch>)
    {
        this.mContext = mContext
        this.data = data
    }
}
