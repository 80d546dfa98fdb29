/*
 * A dialog for choosing an inventory item from a paged, searchable list fetched through `Api` for
 * the current location. Its state is the `mItems` list given to `ItemsAdapter`, the current
 * `mPage` and the `mSearch` text, and each request uses these values. Search changes, closing
 * search and pull-to-refresh reset the page to 1 and clear the list before loading again.
 * Scrolling to the end loads the next page. Picking an item passes it to the caller's
 * `ItemCallback` and closes the dialog.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.content.Context
import android.util.Log
import android.view.View

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.GenericDialogAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.ItemsAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.ItemCallback
import com.pridevan.merchant.Adapter.Interface.InventoryItemsInterface
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Utilities.SupportUtils

import retrofit2.Response

class ItemsDialog(private val mContext: Context, private val mItemCallback: ItemCallback) :
    GenericDialog(mContext), ItemCallback {

    override var type = "Items"
    /**
     * The adapter is built with this list, and the code only clears and refills it in place before
     * notifying the adapter.
     */
    private var mItems: ArrayList<InventoryItemsModel.Data.Inventory> =
        arrayListOf()
    /**
     * `this` is the adapter's callback, so a tap reaches `itemSelected` below.
     */
    override var adapter: GenericDialogAdapter = ItemsAdapter(mContext, mItems, this)
    private var mApi: Api = Api()
    private var mPage: Int = 1
    private var mSearch = ""

    /**
     * Forwards the choice to the caller, then closes the dialog.
     */
    override fun itemSelected(item: InventoryItemsModel.Data.Inventory) {
        mItemCallback.itemSelected(item)
        dismiss()
    }

    @Synchronized
    override fun updateAdapterItems() {
        super.updateAdapterItems()

        // `initialization` is called before every request, including paging and search requests.
        mApi.initialization()
        mApi.getInventoryItemsList(
            mContext,
            mSearch,
            SupportUtils.locationId(mContext),
            mPage,
            object : InventoryItemsInterface {
                override fun success(response: Response<InventoryItemsModel?>) {
                    // Page 1 replaces the list, and later pages append. For example, page 2 adds
                    // its results after the first 20 items.
                    if (mPage == 1) {
                        mItems.clear()
                    }
                    // A null inventory adds nothing, and null entries are dropped.
                    mItems.addAll(response.body()!!.data!!.inventory?.filterNotNull() ?: listOf())

                    mRecycler.adapter?.notifyDataSetChanged()

                    // The banner shows only when nothing is loaded after a successful response.
                    mNoObjectsBanner.visibility = if (mItems.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun failed(response: Response<InventoryItemsModel?>) {
                    // Failures are only logged; the list and banner stay as they were.
                    Log.e("failed", response.toString())

                }

                override fun error(t: Throwable?) {
                    Log.e("error", t.toString())
                }

            })
    }

    override fun endOfRecycler() {
        super.endOfRecycler()
        // The base class's `scrollLock` keeps this from running twice for the same list end.
        mPage += 1
        updateAdapterItems()
    }

    override fun searchViewShown() {
        super.searchViewShown()
        // The list is cleared without a request, so it stays empty until a query is typed.
        mItems.clear()
        mPage = 1
        mRecycler.adapter?.notifyDataSetChanged()

    }

    override fun searchViewClosed() {
        super.searchViewClosed()
        // Closing search drops the filter and reloads page 1 of all items.
        mSearch = ""
        mPage = 1
        mItems.clear()
        updateAdapterItems()
    }

    override fun queryTextChange(query: String?) {
        super.queryTextChange(query)
        mItems.clear()
        mPage = 1

        // A blank query shows an empty list without the banner and makes no request.
        if (query.isNullOrBlank()) {
            mRecycler.adapter?.notifyDataSetChanged()
            mNoObjectsBanner.visibility = View.GONE
        } else {
            mSearch = query
            updateAdapterItems()
        }
    }

    override fun refresh() {
        // After resetting the filter and page, the reload starts and then super clears the
        // spinner.
        mItems.clear()
        mSearch = ""
        mPage = 1
        updateAdapterItems()

        super.refresh()
    }
}
