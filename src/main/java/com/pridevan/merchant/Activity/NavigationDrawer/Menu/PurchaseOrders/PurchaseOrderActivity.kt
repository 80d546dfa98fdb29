/*
 * Shows one purchase order across three tabs. It reads po_id from the launching intent, builds
 * Order, GRN and Payments tabs, and swaps the matching fragment into purchase_order_frame_layout
 * whenever a tab is selected, setting the toolbar title alongside. Every fragment is created fresh
 * with po_id in its arguments bundle, so each tab loads the same order. The order details fragment
 * is shown on start. The framework android.app fragment manager is used, so the fragments here are
 * android.app.Fragment types.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import android.app.Fragment
import android.app.FragmentTransaction
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.tabs.TabLayout
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.GRNDetailsFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.OrderDetailsFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.PaymentDetailsFragment
import com.pridevan.merchant.R

class PurchaseOrderActivity : AppCompatActivity() {
    private lateinit var mToolbar: Toolbar
    private lateinit var mTabLayout: TabLayout
    private var mPoId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    private fun initialize() {
        setContentView(R.layout.fragment_purchase_order_dialog)
        // The launching intent must carry extras. If the po_id key is absent, getLong returns 0.
        mPoId = intent.extras!!.getLong("po_id")

        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mTabLayout = findViewById<TabLayout>(R.id.tab_layout)
        mToolbar.setNavigationOnClickListener(View.OnClickListener { finish() })
        // Tabs are added before the listener is registered, so selecting the first tab does not
        // reach onTabSelected; initializeTabs shows the first fragment itself.
        initializeTabs()

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions follow the order tabs are added in initializeTabs: 0 is Order, 1 is
                // GRN, 2 is Payments. The else branch also covers a null tab and falls back to
                // order details without touching the toolbar.
                val fragment: Fragment = when (tab?.position) {
                    0 -> {
                        toolbar("Order Details", "")
                        orderDetailsFragment()
                    }
                    1 -> {
                        toolbar("GRN Details", "")
                        grnDetailsFragment()
                    }
                    2 -> {
                        toolbar("Payment Details", "")
                        paymentDetailsFragment()
                    }
                    else -> {
                        orderDetailsFragment()
                    }
                }
                displayFragment(fragment)
            }

            // Reselecting the current tab keeps its fragment as it is instead of rebuilding it.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    private fun initializeTabs() {
        mTabLayout.addTab(mTabLayout.newTab().setText("Order"))
        mTabLayout.addTab(mTabLayout.newTab().setText("GRN"))
        mTabLayout.addTab(mTabLayout.newTab().setText("Payments"))
        toolbar("Order Details", "")
        displayFragment(orderDetailsFragment())
    }

    /**
     * replace removes whatever fragment occupies the frame, so only one detail fragment is
     * attached at a time. commit schedules the change rather than running it at once.
     */
    private fun displayFragment(fragment: Fragment) {
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.purchase_order_frame_layout, fragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
    }

    /**
     * Each tab switch builds a new instance, so the previous tab's fragment is discarded. The
     * three factory methods differ only in the fragment class.
     */
    private fun orderDetailsFragment(): OrderDetailsFragment {
        val fragment = OrderDetailsFragment()
        val bundle = Bundle()
        bundle.putLong("po_id", mPoId)
        fragment.arguments = bundle
        return fragment
    }

    private fun grnDetailsFragment(): GRNDetailsFragment {
        val fragment = GRNDetailsFragment()
        val bundle = Bundle()
        bundle.putLong("po_id", mPoId)
        fragment.arguments = bundle
        return fragment
    }

    private fun paymentDetailsFragment(): PaymentDetailsFragment {
        val fragment = PaymentDetailsFragment()
        val bundle = Bundle()
        bundle.putLong("po_id", mPoId)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Every call in this class passes an empty subtitle, which clears any subtitle set before.
     */
    private fun toolbar(title: String, subTitle: String) {
        mToolbar.title = title
        mToolbar.subtitle = subTitle
    }
}
