/*
 * Shows a paged, searchable list of suppliers loaded from the server and hands the picked vendor's
 * id and name to the caller's VendorCallback. The dialog is its own callback for VendorsAdapter,
 * so row taps reach vendorSelected, get forwarded, and close the dialog. mPage and mSearch
 * describe the current request. Every reset clears mVendors and sets the page to 1.
 * updateAdapterItems fetches page mPage for mSearch, replacing the list on page 1 and appending on
 * later pages.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.content.Context
import android.util.Log
import android.view.View

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.GenericDialogAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.VendorsAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.VendorCallback
import com.pridevan.merchant.Adapter.Interface.SupplierInterface
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.SupplierModel

import retrofit2.Response

/**
 *    vendors dialog
 */
class VendorsDialog(
    private val mContext: Context,
    private val mVendorCallback: VendorCallback,
) : GenericDialog(mContext), VendorCallback {

    /**
     * Shared with the adapter by reference; entries may be null as the list type allows, and the
     * list is only mutated in place, with the adapter notified after each change.
     */
    private var mVendors = ArrayList<SupplierModel.Data.Supplier?>()
    private var mApi = Api()

    /**
     * Page index starting at 1; resetting it to 1 makes the next response replace the list rather
     * than append to it.
     */
    private var mPage = 1
    /**
     * Search text sent with every supplier request; cleared on refresh and when search closes.
     */
    private var mSearch = ""

    override var type = "Vendors"
    override var adapter: GenericDialogAdapter = VendorsAdapter(mContext, mVendors, this)

    override fun vendorSelected(vendorId: Int, vendorName: String) {
        mVendorCallback.vendorSelected(vendorId, vendorName)
        dismiss()
    }

    @Synchronized override fun updateAdapterItems() {
        super.updateAdapterItems()
        mApi.initialization()
        mApi.getSupplierList(
            mContext,
            mPage,
            mSearch,
            object : SupplierInterface {
                override fun success(response: Response<SupplierModel>) {
                    // For example, after one endOfRecycler call mPage is 2, so these suppliers are
                    // added behind the first page's.
                    if (mPage == 1) {
                        mVendors.clear()
                    }
                    // A null supplier list adds nothing.
                    mVendors.addAll(
                        response.body()!!.data!!.supplier
                            ?: listOf(),
                    )
                    mRecycler.adapter?.notifyDataSetChanged()
                    // The banner depends on the accumulated list, so an empty later page keeps it
                    // hidden.
                    mNoObjectsBanner.visibility =
                        if (mVendors.isNotEmpty()) View.GONE else View.VISIBLE
                }

                override fun failed(response: Response<SupplierModel>) {
                    Log.e("failed", response.toString())
                }

                // The throwable is nullable here; Kotlin's toString on a null reference yields
                // "null", so logging still works.
                override fun error(t: Throwable?) {
                    Log.e("error", t.toString())
                }
            },
        )
    }

    /**
     * The page is advanced before the request, so the next call fetches the following page.
     */
    override fun endOfRecycler() {
        super.endOfRecycler()
        mPage++
        updateAdapterItems()
    }

    override fun searchViewShown() {
        super.searchViewShown()
        // clear up old items if old search was cancelled, perhaps by refresh tab close
        mVendors.clear()
        mPage = 1
        mRecycler.adapter?.notifyDataSetChanged()
    }

    /**
     * Clears the search text and reloads page 1.
     */
    override fun searchViewClosed() {
        super.searchViewClosed()
        mSearch = ""
        mPage = 1
        mVendors.clear()
        updateAdapterItems()
    }

    /**
     * A blank query empties the list and hides the banner without a request, leaving mSearch at
     * its previous text.
     */
    override fun queryTextChange(query: String?) {
        super.queryTextChange(query)
        mVendors.clear()
        mPage = 1
        if (!query.isNullOrBlank()) {
            mSearch = query
            updateAdapterItems()
        } else {
            mRecycler.adapter?.notifyDataSetChanged()
            mNoObjectsBanner.visibility = View.GONE
        }
    }

    /**
     * State is reset and page 1 is requested before the base refresh runs.
     */
    override fun refresh() {
        mVendors.clear()
        mSearch = ""
        mPage = 1
        updateAdapterItems()
        super.refresh()
    }
}
