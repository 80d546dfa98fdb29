/*
 * Shows the batches of one inventory item in a list. onCreate reads the item id and variation name
 * from the launching intent. Only when a network is available does it request the batches through
 * Api, and the success callback fills BatchesListAdapter. The progress and empty-state layouts
 * start visible and only a successful response hides them; with no network no request is made and
 * both stay as they are.
 */
package com.pridevan.merchant.Activity

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pridevan.merchant.Adapter.BatchesListAdapter
import com.pridevan.merchant.Adapter.Interface.BatchesInterface
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Model.BatchModel
import com.pridevan.merchant.R

import retrofit2.Response

class BatchesActivity : AppCompatActivity() {

    var mContext = this
    lateinit var adapter: BatchesListAdapter
    var api = Api()
    var list = ArrayList<BatchModel.Data.ItemBatch>()
    /**
     * Stays 0 when the intent carries no id, and that 0 is still sent to getBatches.
     */
    var inventory_id = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batches)
        val mProgress: LinearLayout = findViewById(R.id.batch_progress)
        val mNoBatchLayout: LinearLayout = findViewById(R.id.no_batch_layout)

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        getSupportActionBar()?.setTitle("Batches")

        toolbar!!.setNavigationIcon(R.drawable.white_left_arrow)
        toolbar!!.setNavigationOnClickListener({ v -> finish() })

        try {

            val extras = intent.extras
            // If extras is null the !! throws and the catch swallows it, so the subtitle is never
            // set.
            inventory_id = extras?.getInt("inventory_id", 0)!!
            val inventorySub = extras?.getString("inventory_variation_name", "")
            toolbar.subtitle = inventorySub
            toolbar.setSubtitleTextColor(resources.getColor(R.color.white))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val listView: ListView = findViewById(R.id.batches)
        adapter = BatchesListAdapter(mContext!!)

        val cm = mContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        if (isConnected) {
            try {

                api.getBatches((mContext), inventory_id,object : BatchesInterface {
                    override fun success(response: Response<BatchModel>) {
                        mProgress.visibility = View.GONE
                        // Appends every returned item to list, which is never cleared, so the
                        // adapter receives all accumulated items.
                        for(i in 0 until response.body()!!.data!!.itemBatch!!.size){
                            list.add(response.body()!!.data!!.itemBatch!![i])

                        }

                        adapter.setData(mContext!!,list)
                        adapter.notifyDataSetChanged()
                        // An empty result leaves the no-batch layout showing over the list.
                        if(list?.size!! > 0){
                            mNoBatchLayout.visibility = View.GONE
                        }
                    }

                    // A failed response leaves the progress layout visible and the list empty.
                    override fun failed(response: Response<BatchModel>) {


                    }

                    override fun error(t: Throwable?) {
                        t?.printStackTrace()

                    }


                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This is the same adapter object the success callback fills through setData, so the list
        // shows whatever that callback loads.
        listView.adapter = adapter


    }

}
