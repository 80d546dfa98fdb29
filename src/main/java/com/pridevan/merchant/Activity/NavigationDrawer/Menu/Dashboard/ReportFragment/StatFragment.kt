/*
 * Shows a sales report dashboard: net sale, charges, tax, refunds, discount, gross figures and
 * customer counts for the range from startDate to endDate. onCreateView binds the views and resets
 * every figure to zero. It then runs four requests through Api by reading the completeReport,
 * customers, refund and tax properties, whose getters do the work. Each callback writes its
 * results into the shared TextViews and hides its progress view. Pulling to refresh calls
 * onRefresh, which resets the figures and reads the same four properties again.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.ReportModel
import com.pridevan.merchant.Endpoint.Interface.MerchantCustomerInterface
import com.pridevan.merchant.Endpoint.Interface.RefundReportInterface
import com.pridevan.merchant.Endpoint.Interface.ReportInterface
import com.pridevan.merchant.Endpoint.Interface.TaxReportInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Fragment for the report screen; it also acts as its own listener for swipe-to-refresh.
 */
class StatFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned only in onAttach when the host is a HomeActivity; any other host leaves it unset,
     * so init fails on first access.
     */
    lateinit var mContext: Context
    lateinit var mNetTotal: TextView
    lateinit var mSaleTransaction: TextView
    lateinit var mTaxAmount: TextView
    lateinit var mTaxableSale: TextView
    lateinit var mRefundAmount: TextView
    lateinit var mTotalRefund: TextView
    lateinit var mDiscountAmount: TextView
    lateinit var mGrossSale: TextView
    lateinit var mNetGrossSale: TextView
    lateinit var mTotalCustomer: TextView
    lateinit var mTotalCreditCustomer: TextView
    lateinit var mTotalSaleProgress: RelativeLayout
    lateinit var mTaxCollectedProgress: RelativeLayout
    lateinit var mRefundProgress: RelativeLayout
    lateinit var mDiscountProgress: RelativeLayout
    lateinit var mGrossSalesProgress: RelativeLayout
    lateinit var mTotalCustomerProgress: RelativeLayout
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private val TAG = "StatFragment"
    /**
     * Both range bounds are taken once, when the fragment is built; onRefresh reuses them
     * unchanged.
     */
    var startDate: String = Utils.startDay().toString()
    var endDate: String = Utils.endDay().toString()
    var endpoint: Api = Api()
    /**
     * Currency prefix for every amount label; it stays empty until init reads it from preferences.
     */
    var currencyCode = ""
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is HomeActivity) {
            mContext = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(false)
        // The steps must run in this order: init sets every lateinit view and currencyCode before
        // the listener and the four requests use them.
        val view = inflater?.inflate(R.layout.fragment_stat, container, false)
        init(view!!)
        mSwipeRefreshLayout!!.setOnRefreshListener(this)
        // Each bare property read below runs that property's getter, which starts one report
        // request.
        completeReport
        customers
        refund
        tax
        return view
    }

    private fun init(view: View) {
        // The currency code is read first because each default method below puts it in front of "
        // 0.00".
        val currency = mContext!!.getSharedPreferences("currency", Context.MODE_PRIVATE)
        currencyCode = currency.getString("currencyCode", "")
        mNetTotal = view.findViewById(R.id.sale_amount) as TextView
        mSaleTransaction = view.findViewById(R.id.transaction) as TextView
        mTaxAmount = view.findViewById(R.id.tax_amount) as TextView
        mTaxableSale = view.findViewById(R.id.taxable_sale) as TextView
        mRefundAmount = view.findViewById(R.id.refund_amount) as TextView
        mTotalRefund = view.findViewById(R.id.total_refund) as TextView
        mDiscountAmount = view.findViewById(R.id.discount_amount) as TextView
        mGrossSale = view.findViewById(R.id.gross_amount) as TextView
        mNetGrossSale = view.findViewById(R.id.gross_sale) as TextView
        mTotalCustomer = view.findViewById(R.id.total_customer) as TextView
        mTotalCreditCustomer = view.findViewById(R.id.total_credit_customer) as TextView
        mTotalSaleProgress = view.findViewById(R.id.sale_progress) as RelativeLayout
        mTaxCollectedProgress = view.findViewById(R.id.tax_progress) as RelativeLayout
        mRefundProgress = view.findViewById(R.id.refund_progress) as RelativeLayout
        mDiscountProgress = view.findViewById(R.id.discount_progress) as RelativeLayout
        mGrossSalesProgress = view.findViewById(R.id.gross_progress) as RelativeLayout
        mTotalCustomerProgress = view.findViewById(R.id.customer_progress) as RelativeLayout
        mSwipeRefreshLayout = view.findViewById(R.id.refresh) as SwipeRefreshLayout
        // These calls show zero placeholders until responses arrive, so stale or blank text never
        // shows while loading.
        defaultCustomer()
        defaultDiscount()
        defaultGross()
        defaultSale()
        defaultRefund()
        defaultTax()
        // Api is set up after the views are bound and before onCreateView reads any report
        // property.
        endpoint!!.initialization()
    }

    /**
     * Zero-state text for the net sale amount and its subtitle; the success callback of
     * completeReport later shows the charges total in that subtitle.
     */
    private fun defaultSale() {
        mNetTotal!!.text = currencyCode + " 0.00"
        mSaleTransaction!!.text = "0 Transactions"
    }

    private fun defaultDiscount() {
        mDiscountAmount!!.text = currencyCode + " 0.00"
    }

    private fun defaultGross() {
        mGrossSale!!.text = currencyCode + " 0.00"
        mNetGrossSale!!.text = currencyCode + " 0.00"
    }

    /**
     * Customer counts carry no currency prefix, unlike the amount defaults.
     */
    private fun defaultCustomer() {
        mTotalCustomer!!.text = "0"
        mTotalCreditCustomer!!.text = "0 Credit Customers"
    }

    private fun defaultRefund() {
        mRefundAmount!!.text = currencyCode + " 0.00"
        mTotalRefund!!.text = "0 Refunds"
    }

    private fun defaultTax() {
        mTaxAmount!!.text = currencyCode + " 0.00"
        mTaxableSale!!.text = currencyCode + " 0.00"
    }

    /**
     * The getter fetches the aggregate report and fills the sale, charges, tax, refund, gross and
     * discount labels; it leaves the taxable-sale, customer and refund-count labels to the other
     * requests.
     */
    private val completeReport: Unit
        private get() {
            try {
                // Unlike the other three getters, this one does not show a progress view before it
                // sends the request.
                endpoint!!.getReportDetails(mContext, startDate, endDate, object : ReportInterface {
                    override fun success(response: Response<ReportModel?>) {
                        try {
                            val reportModel = response.body()
                            // A null body, data or aggregate throws here and is caught below, so
                            // all labels keep their defaults.
                            val aggregate = reportModel!!.data!!.aggregate
                            val totalRefund: Double = SupportUtils.numberFormat(aggregate!!.refundedAmount.toString())
                            val totalTax: Double = SupportUtils.numberFormat(aggregate.totalTax.toString())
                            val refundedTax: Double = SupportUtils.numberFormat(aggregate.refundedTax.toString())
                            // Gross and net gross both include the total charges; for example, a
                            // gross sale of 100 plus 5 in charges gives 105.
                            val grossSale: Double = SupportUtils.numberFormat(
                                (aggregate.grossSale + aggregate.totalCharge).toString()
                            )
                            val grossNet: Double = SupportUtils.numberFormat(
                                (aggregate.netSale + aggregate.totalCharge).toString()
                            )
                            val totalDiscount: Double =
                                SupportUtils.numberFormat(aggregate.totalDiscount.toString())
                            val netTotal: Double = SupportUtils.numberFormat(aggregate.netTotal.toString())
                            val discountedTax: Double =
                                SupportUtils.numberFormat(aggregate.discountedTax.toString())
                            // Refunds come out of the net total, so a net total of 120 with 20
                            // refunded shows 100.
                            val netSale =
                                netTotal - totalRefund

                            val totalCharge: Double =
                                SupportUtils.numberFormat(aggregate.totalCharge.toString())
                            // An exact zero shows the plain "<code> 0.00" form; any other value,
                            // negative ones included, goes through Utils.formatCurrenyWithPrice.
                            mNetTotal!!.text = if ((netSale == 0.0)) (currencyCode + " 0.00") else (Utils.formatCurrenyWithPrice(
                                currencyCode,
                                netSale
                            ))
                            mSaleTransaction!!.text =
                                "Charges " + Utils.formatCurrenyWithPrice(currencyCode, totalCharge)
                            // Refunded and discounted tax are both taken out, so 15 total tax with
                            // 2 refunded and 1 discounted shows 12.
                            val taxCollected: Double =
                                totalTax - refundedTax - discountedTax
                            mTaxAmount!!.text =
                                if ((taxCollected == 0.0)) (currencyCode + " 0.00") else (Utils.formatCurrenyWithPrice(
                                    currencyCode,
                                    taxCollected
                                ))
                            mRefundAmount!!.text = if ((totalRefund == 0.0)) (currencyCode + " 0.00") else (Utils.formatCurrenyWithPrice(
                                currencyCode,
                                totalRefund
                            ))
                            mRefundProgress!!.visibility = View.GONE
                            mGrossSale!!.text =
                                if ((grossSale == 0.0)) (currencyCode + " 0.00") else (Utils.formatCurrenyWithPrice(
                                    currencyCode,
                                    grossSale
                                ))

                            // net gross sale less the refunded amount without its tax
                            val netGrossSale = grossNet - (totalRefund - refundedTax)
                            mNetGrossSale!!.text =
                                if ((netGrossSale == 0.0)) (currencyCode + " 0.00") else (Utils.formatCurrenyWithPrice(
                                    currencyCode,
                                    netGrossSale
                                ))
                            mDiscountAmount!!.text = if ((totalDiscount == 0.0)) (currencyCode + " 0.00") else (Utils.formatCurrenyWithPrice(
                                currencyCode,
                                totalDiscount
                            ))
                            // The progress views are hidden only after every label has been set,
                            // so an exception above leaves them as they were.
                            mDiscountProgress!!.visibility = View.GONE
                            mTotalSaleProgress!!.visibility = View.GONE
                            mGrossSalesProgress!!.visibility = View.GONE
                            mRefundProgress!!.visibility = View.GONE
                            mTaxCollectedProgress!!.visibility = View.GONE
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    // A failed response or an error changes no label, so the zero defaults stay on
                    // screen.
                    override fun failed(response: Response<ReportModel?>) {}
                    override fun error(t: Throwable?) {
                        if (t != null) {
                            t.printStackTrace()
                        }
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    /**
     * The getter fetches the per-tax breakdown and sums its netSale values into the taxable-sale
     * label.
     */
    private val tax: Unit
        private get() {
            mTaxCollectedProgress!!.visibility = View.VISIBLE
            endpoint!!.getTaxReport(
                mContext,
                startDate,
                endDate,
                object : TaxReportInterface {
                    override fun success(response: Response<ResponseBody?>) {
                        try {
                            var taxJs: JSONObject
                            val json = response.body()?.string()
                            // A null body gives a null string here, and the JSONObject constructor
                            // then throws; the catch below hides the progress view.
                            val js = JSONObject(json)
                            val taxes = js.getJSONObject("data").getJSONArray("tax")

                            var taxPayableSale = 0.0
                            var taxCollected = 0.0
                            if (taxes.length() > 0) {
                                for (i in 0 until taxes.length()) {
                                    try {
                                        taxJs = taxes.getJSONObject(i)
                                        // Entries whose totalTax is null are skipped and add
                                        // nothing to either sum.
                                        if (!taxJs.isNull("totalTax")) {
                                            val taxAmount = taxJs.getDouble("totalTax")
                                            // Both values are read before either sum is updated,
                                            // so an entry that is missing netSale throws here and
                                            // is left out completely.
                                            val net = taxJs.getDouble("netSale")
                                            taxCollected += taxAmount
                                            taxPayableSale += net
                                        }
                                    } catch (ignored: JSONException) {
                                    }
                                }
                            }
                            // With entries whose netSale values are 50 and 30, the label shows 80;
                            // a sum of zero or less shows the zero form.
                            mTaxableSale!!.text =
                                if ((taxPayableSale > 0)) (Utils.formatCurrenyWithPrice(
                                    currencyCode,
                                    taxPayableSale
                                )) else (currencyCode + " 0.00")
                            // In the success path the progress view is hidden whether the JSON
                            // parsed or not; failed and error leave it visible.
                            mTaxCollectedProgress!!.visibility = View.GONE
                        } catch (e: JSONException) {
                            mTaxCollectedProgress!!.visibility = View.GONE
                        }
                    }

                    override fun failed(response: Response<ResponseBody?>) {}
                    override fun error(t: Throwable?) {
                    }
                })
            // This runs straight after the request is handed to Api, not inside a callback.
            mSwipeRefreshLayout!!.isRefreshing = false
        }
    /**
     * The getter fetches the refund breakdown and shows the refund transaction count; the refunded
     * amount itself comes from completeReport.
     */
    private val refund: Unit
        private get() {
            mRefundProgress!!.visibility = View.VISIBLE
            endpoint!!.getRefundReport(
                mContext, startDate, endDate,
                object : RefundReportInterface {
                    override fun success(response: Response<ResponseBody?>) {
                        try {
                            val json = response.body()?.string()
                            val js = JSONObject(json)
                            val refunds = js.getJSONObject("data").getJSONArray("refund")
                            if (refunds.length() > 0) {
                                // Every pass reads index 0, so the label shows the first entry's
                                // totalTransaction however many entries there are.
                                for (j in 0 until refunds.length()) {
                                    val refundJs = refunds.getJSONObject(0)
                                    mTotalRefund!!.text =
                                        if (refundJs.has("totalTransaction") && !refundJs.isNull("totalTransaction")) refundJs.getString(
                                            "totalTransaction"
                                        ) + " Refunds" else "0 Refunds"
                                }
                            }
                            // An empty refund array keeps the current text, which is "0 Refunds"
                            // after a default reset.
                            mRefundProgress!!.visibility = View.GONE
                        } catch (e: JSONException) {
                            mRefundProgress!!.visibility = View.GONE
                        }
                    }

                    override fun failed(response: Response<ResponseBody?>) {
                    }

                    override fun error(t: Throwable?) {
                    }
                })
            mSwipeRefreshLayout!!.isRefreshing = false
        }
    /**
     * The getter fetches customer totals; unlike the other requests it sends no date range.
     */
    private val customers: Unit
        private get() {
            mTotalCustomerProgress!!.visibility = View.VISIBLE
            endpoint!!.getMerchantCustomer(mContext,
                object : MerchantCustomerInterface {
                    override fun success(response: Response<ResponseBody?>) {
                        try {
                            val json = response.body()?.string()
                            val js = JSONObject(json)
                            // A missing data or aggregate object throws JSONException, which is
                            // caught below and leaves both counts at their defaults.
                            val aggregate = js.getJSONObject("data").getJSONObject("aggregate")
                            // Uses getString, so the count is shown exactly as the server sent it.
                            mTotalCustomer
                                .setText(if (aggregate.has("totalCustomer") && !aggregate.isNull("totalCustomer")) aggregate.getString(
                                    "totalCustomer"
                                ) else "0")
                            // A missing or null creditCustomers value falls back to "0 Credit
                            // Customers".
                            mTotalCreditCustomer
                                .setText(
                                    if (aggregate.has("creditCustomers") && !aggregate.isNull(
                                            "creditCustomers"
                                        )
                                    ) aggregate.getString("creditCustomers") + " Credit Customers" else "0 Credit Customers"
                                )
                            mTotalCustomerProgress!!.visibility = View.GONE
                        } catch (e: JSONException) {
                            mTotalCustomerProgress!!.visibility = View.GONE
                        }
                    }

                    override fun failed(response: Response<ResponseBody?>) {
                    }

                    override fun error(t: Throwable?) {
                    }
                })
            // As in the other getters, the refresh indicator is turned off once this request has
            // been issued.
            mSwipeRefreshLayout!!.isRefreshing = false
        }

    /**
     * Resets every label before refetching, so values from the previous load are never mixed with
     * new ones.
     */
    override fun onRefresh() {
        defaultCustomer()
        defaultDiscount()
        defaultGross()
        defaultSale()
        defaultRefund()
        defaultTax()
        // The indicator is set here, but each request getter below sets it back to false once its
        // request is issued.
        mSwipeRefreshLayout!!.isRefreshing = true
        completeReport
        customers
        refund
        tax
    }
}
