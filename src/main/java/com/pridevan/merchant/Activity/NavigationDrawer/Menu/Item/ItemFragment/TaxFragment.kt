/*
 * Lists taxes in a paged list, lets the user enable, disable or edit each one through dialogs, and
 * reloads the list after each change. onCreateView binds the views, reads the user type and
 * permissions from shared preferences and calls getTax for page 1. getTax rebuilds the adapter
 * over the shared mData list and hooks scrollList, and scrolling to the end calls getTaxData,
 * which appends the next page to the same list. The adapter's callbacks open activate or editTax,
 * and their successful requests go back through resetData to getTax. The counters current and last
 * and the list mData are shared by all these paths.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment

import android.app.Dialog
import android.app.Fragment
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridevan.merchant.Adapter.Interface.TaxAdapterInterface
import com.pridevan.merchant.Adapter.TaxAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel.Data.Taxes
import com.pridevan.merchant.Endpoint.Interface.DeleteDataInterface
import com.pridevan.merchant.Endpoint.Interface.GetDataInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateDataInterface
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class TaxFragment : Fragment() {

    /**
     * Backing list handed to each TaxAdapter. Page loads append to it and getTax clears it, so the
     * adapter shows changes only after notifyDataSetChanged.
     */
    var mData = ArrayList<Taxes>()
    /**
     * initialize calls initialization() on it before getTax sends the first request.
     */
    var api = Api()
    /**
     * Pagination state is 1-based. last is replaced by each response, and current grows while
     * scrolling and goes back to 1 on each reload.
     */
    var last = 1
    var current = 1
    /**
     * Set to "read" by preferenceTaxFrag only when the stored tax permission list contains that
     * word. Otherwise it is set or left empty.
     */
    var tRead = ""
    var isAdmin = false

    /**
     * Read from the "type" preferences. The value "merchant", or a true isAdmin, skips loading tax
     * permissions.
     */
    var type = ""

    lateinit var mSearchProgressLayout: RelativeLayout
    lateinit var mItemLayout: RelativeLayout
    var adapter: TaxAdapter? = null
    lateinit var mListView: ListView
    lateinit var mNoState: RelativeLayout

    var scrollFlag: Boolean = false
    /**
     * Used for preferences, dialogs, toasts and API calls. onCreateView calls getSharedPreferences
     * on it, so it has to be assigned before the view is created.
     */
    lateinit var mContext: Context


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(false)
        val view = inflater.inflate(R.layout.fragment_discount, container, false)
        // Has to run before getTax, because it binds the views that the request callbacks change
        // and initializes the API.
        initialize(view)
        val sharedPreferences = mContext.getSharedPreferences("type", MODE_PRIVATE)
        // The default value means a missing key gives the empty string.
        type = sharedPreferences.getString("type", "")!!
        isAdmin = sharedPreferences.getBoolean("isAdmin", false)
        // Merchants and admins leave tRead unchanged here. Every other type loads the tax
        // permission list.
        if (type == "merchant" || isAdmin) {

        } else {
            preferenceTaxFrag()
        }

        getTax(mContext)
        return view
    }

    /**
     * Parses the "tax" entry of the "item" preferences as a JSON array of strings. A missing entry
     * or "[]" skips parsing, and a parse error is only printed. In both cases the list stays empty
     * and tRead becomes empty. For example, ["read","update"] sets tRead to "read".
     */
    private fun preferenceTaxFrag() {
        val sharedPreferences = mContext.getSharedPreferences("item", MODE_PRIVATE)
        val json = sharedPreferences.getString("tax", null)
        var permissions = ArrayList<String>()
        val gson = Gson()
        if (json != "[]" && json != null) {
            try {
                permissions =
                    gson.fromJson(json, object : TypeToken<ArrayList<String?>?>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        tRead = if (permissions.contains("read")) {
            "read"
        } else {
            ""
        }
    }

    /**
     * Reloads from page 1 with an empty search. It clears the list and notifies the old adapter
     * first, so stale rows disappear before the response arrives. current goes back to 1, while
     * last keeps its old value until a non-empty response replaces it.
     */
    private fun getTax(mContext: Context) {
        mData.clear()
        adapter?.notifyDataSetChanged()
        current = 1
        api.getTaxes(
            mContext,
            "",
            1,
            object : TaxInterface {
                override fun success(response: Response<TaxModel>) {
                    try {
                        val data = response.body()!!.data
                        val taxes: List<Taxes>? = data!!.taxes as List<Taxes>?
                        if (taxes!!.isNotEmpty()) {
                            for (i in taxes.indices) {
                                mData.add(taxes[i])
                            }
                            // Only a non-empty page updates last, so scrolling is bounded by the
                            // last page the server reported.
                            last = data.pagination!!.lastPage!!
                        } else {
                            mNoState.visibility = View.VISIBLE
                            mItemLayout.visibility = View.GONE
                        }
                    } catch (e: JSONException) {

                    }

                    // The check is on mData rather than taxes. An empty result, or a JSONException
                    // caught above after the clear, also ends in the no-state branch.
                    if (mData.size > 0) {


                        mSearchProgressLayout.visibility = View.GONE

                        // Each reload builds a new adapter around the same mData. Its callbacks
                        // map enable to state 1, delete to state 0 and a click to editTax. Ids
                        // pass through their string form, so 12 becomes "12" and then 12.
                        adapter = TaxAdapter(
                            mContext,
                            mData,
                            object : TaxAdapterInterface {
                                override fun enable(id: Any, pos: Int) {
                                    activate(id.toString().toInt(), 1)
                                }

                                override fun delete(id: Any, pos: Int) {
                                    activate(id.toString().toInt(), 0)
                                }

                                override fun clicked(id: Any, name: String) {
                                    editTax(id.toString().toInt())
                                }
                            })

                        mListView.adapter = adapter
                        try {
                            // The scroll listener is replaced on every reload and keeps a
                            // reference to this new adapter.
                            scrollList(adapter)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        mSearchProgressLayout.visibility = View.GONE
                        mNoState.visibility = View.VISIBLE
                        mItemLayout.visibility = View.GONE
                    }
                }

                // On failure or error the progress view is hidden, but the list and no-state views
                // keep their current visibility.
                override fun failed(response: Response<TaxModel>) {
                    mSearchProgressLayout.visibility = View.GONE
                    Toast.makeText(
                        mContext, "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun error() {
                    mSearchProgressLayout.visibility = View.GONE
                    Toast.makeText(
                        mContext, "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Opens an edit dialog for one tax. A progress view shows until getTaxByID fills in the name,
     * rate and type, and then the submit button validates the input and hands off to updateTax.
     * position holds the selected type index. It starts at 0 and is set both by the loaded tax and
     * by later picks in the spinner.
     */
    fun editTax(id: Int) {
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.dialog_edit_discount)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val mName = dialog.findViewById<EditText>(R.id.discount_name)
        val mType = dialog.findViewById<BetterSpinner>(R.id.discount_type)
        val mRate = dialog.findViewById<EditText>(R.id.discount_rate)
        val button = dialog.findViewById<Button>(R.id.discount_submit)

        val mProgress = dialog.findViewById<RelativeLayout>(R.id.progress)
        val mLayout = dialog.findViewById<LinearLayout>(R.id.dialog_layout)
        val mSubmitProgress = dialog.findViewById<RelativeLayout>(R.id.dialog_submit_progres)

        mProgress.visibility = View.VISIBLE
        mLayout.visibility = View.GONE

        // On submit, index 0 maps to "additive" and index 1 to "inclusive", so the order of these
        // two entries has to match that mapping.
        val list = ArrayList<String>()
        mType.hint = resources.getString(R.string.select_tax_type)
        var position = 0
        list.add("Add Tax to Item Price")
        list.add("Include Tax in Item Price")
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, list)
        mType.setAdapter(adapter)

        api.getTaxByID(mContext,
            id,
            object : GetDataInterface {
                override fun success(response: Response<ResponseBody>) {
                    val jsonObject = JSONObject(response!!.body()?.string())
                    val data = jsonObject.getJSONObject("data")
                    val tax = data.getJSONObject("tax")
                    try {

                        mName.setText(tax.getString("name"))
                        mRate.setText(tax.getString("rate"))

                        // Any inclusionType other than "additive" is shown as the inclusive option
                        // and sets position 1.
                        if ("additive" == tax.getString("inclusionType")) {
                            mType.setText("Add Tax to Item Price");
                            position = 0;
                        } else {
                            mType.setText("Include Tax in Item Price");
                            position = 1;
                        }

                        mProgress.visibility = View.GONE
                        mLayout.visibility = View.VISIBLE
                    } catch (exception: JSONException) {
                        dialog.dismiss()
                    }
                }

                override fun error(response: Response<ResponseBody>) {
                    val jsonObject: JSONObject =
                        JSONObject(response!!.errorBody()!!.string())
                    val code = jsonObject.getInt("code")

                    // Only code 400 closes the dialog. Other error codes leave it open with the
                    // progress view showing.
                    if (code == 400) {
                        Toast.makeText(
                            mContext, resources.getString(R.string.discount_not_found),
                            Toast.LENGTH_LONG
                        ).show()
                        dialog.dismiss()
                    }
                }

                // A network failure is only logged, so the dialog stays open on its progress view.
                override fun failed(t: Throwable?) {
                    t?.printStackTrace()
                }
            })

        mType?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                itemPosition: Int,
                id: Long
            ) {
                position = itemPosition
            }
        }

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mSubmitProgress.visibility = View.VISIBLE;
                val name = mName.text.toString()
                val rate = mRate.text.toString()
                var inclusionType = ""
                // Traced: position 0 gives "additive", position 1 gives "inclusive", and any other
                // value leaves an empty string, which fails the check below.
                inclusionType = if (position == 0) "additive" else ""
                inclusionType = if (position == 1) "inclusive" else inclusionType

                // Name and type must be non-empty and the rate a number before the update is sent.
                // Otherwise the progress view is hidden and errors are shown on the blank name and
                // on a rate that is not a number.
                if (name.isNotEmpty() && rate.toFloatOrNull() != null && inclusionType.isNotEmpty() && name.length > 0 && rate.length > 0) {
                    updateTax(id, name, inclusionType, rate, dialog, mSubmitProgress)
                } else {
                    mSubmitProgress.visibility = View.GONE
                    if (name.isBlank()) {
                        mName.error = resources.getString(R.string.enter_name)
                    }

                    // A rate of "12.5" passes, while "12,5" or an empty field sets the rate error.
                    if (rate.toFloatOrNull() == null) {
                        mRate.error = resources.getString(R.string.enter_rate)
                    }

                }
            }
        })

        dialog.show()
    }

    /**
     * Sends the validated edit. The caller's toFloatOrNull check ensures that rate.toFloat
     * succeeds. A success with code 200 shows a toast, closes the dialog and reloads the list
     * through resetData, and an error with code 400 closes the dialog.
     */
    private fun updateTax(
        id: Int,
        name: String,
        inclusionType: String,
        rate: String,
        dialog: Dialog,
        mSubmitProgress: RelativeLayout,
    ) {
        api.updateTax(mContext,
            id,
            name,
            rate.toFloat(),
            inclusionType,
            object : UpdateDataInterface {
                override fun success(response: Response<ResponseBody>) {
                    val jsonObject: JSONObject =
                        JSONObject(response!!.body()?.string())
                    val code = jsonObject.get("code")
                    if (code == 200) {
                        Toast.makeText(
                            mContext,
                            resources.getString(R.string.success_updated), Toast.LENGTH_LONG
                        ).show()
                        dialog.dismiss()
                        resetData()
                    }
                }

                override fun error(response: Response<ResponseBody>) {
                    val jsonObject: JSONObject =
                        JSONObject(response.errorBody()!!.string())
                    val code = jsonObject.getInt("code")

                    if (code == 400) {
                        Toast.makeText(
                            mContext, resources.getString(R.string.discount_not_found),
                            Toast.LENGTH_LONG
                        ).show()
                        dialog.dismiss()
                    }
                }

                override fun failed(t: Throwable?) {
                    t?.printStackTrace()

                }
            })
        // This runs as soon as the request is handed to the API, before any callback, so the
        // submit progress is hidden while the request is still pending.
        mSubmitProgress.visibility = View.GONE
    }

    /**
     * Asks for confirmation before changing a tax's active state. State 0 shows the disable prompt
     * and any other value shows the enable prompt. Yes sends that state with the "tax" kind to
     * activateDiscountTax. A success with code 200 closes the dialog and reloads the list, and No
     * only closes it.
     */
    fun activate(id: Int, state: Int) {
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.delete_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val message = dialog.findViewById<TextView>(R.id.prompt_message)
        val yes = dialog.findViewById<TextView>(R.id.yes)
        val no = dialog.findViewById<TextView>(R.id.no)

        dialog.show()

        yes.setTextColor(Color.parseColor("#879977"))

        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor("#FF0000"), hsv)
        // Multiplying the HSV value by 0.8 darkens the parsed color to 80% of its brightness and
        // keeps its hue and saturation.
        hsv[2] *= 0.8f // value component
        no.setTextColor(Color.HSVToColor(hsv))

        if (state == 0) {
            message.text = resources.getString(R.string.sure_want_to_disable)
        } else {
            message.text = resources.getString(R.string.sure_want_to_enable)
        }
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    api.activateDiscountTax(mContext,
                        "tax",
                        id,
                        state,
                        object : DeleteDataInterface {

                            override fun success(response: Response<ResponseBody>) {
                                val jsonObject: JSONObject =
                                    JSONObject(response!!.body()?.string())
                                val code = jsonObject.get("code")
                                if (code == 200) {
                                    Toast.makeText(
                                        mContext,
                                        resources.getString(R.string.disable_successful),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    dialog.dismiss()
                                    resetData()
                                }
                            }

                            override fun error(response: Response<ResponseBody>) {
                                val jsonObject: JSONObject =
                                    JSONObject(response.errorBody()!!.string())
                                val code = jsonObject.getInt("code")

                                // As in editTax, only code 400 closes the dialog, and a network
                                // failure only logs the throwable.
                                if (code == 400) {
                                    Toast.makeText(
                                        mContext, resources.getString(R.string.discount_not_found),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    dialog.dismiss()
                                }
                            }

                            override fun failed(t: Throwable?) {
                                t?.printStackTrace()
                            }
                        })
                } catch (exception: JSONException) {
                }

            }
        })

        no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Shows the list progress view and reloads page 1. Successful updates and state changes call
     * it.
     */
    fun resetData() {
        mSearchProgressLayout.visibility = View.VISIBLE;
        getTax(mContext)
    }

    /**
     * Binds the progress, item, list and no-state views that the request callbacks change. These
     * lateinit fields throw if they are read before this method runs.
     */
    private fun initialize(view: View) {
        mSearchProgressLayout = view.findViewById(R.id.discount_progress_layout)
        mItemLayout = view.findViewById(R.id.item_layout)



        // initialize Api
        api.initialization()
        mListView = view.findViewById(R.id.listview)
        mNoState = view.findViewById(R.id.no_state)

    }

    fun scrollList(adapter: TaxAdapter?) {
        // Loads the next page once the list has been scrolled to its end
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int,
            ) {
                mfirstVisibleItem = firstVisibleItem
                mvisibleItemCount = visibleItemCount
                mtotalItemCount = totalItemCount
            }

            // onScroll fills these and onScrollStateChanged reads them. They start out null.
            private var mfirstVisibleItem: Int? = null
            private var mvisibleItemCount: Int? = null
            private var mtotalItemCount: Int? = null

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

                // The end of the list is reached when the first visible index plus the visible
                // count equals the total, for example 10 + 5 == 15 rows. With last at 3, this
                // fetches page 2 and then page 3, and stops once current equals last.
                if ((mfirstVisibleItem!! + mvisibleItemCount!!) == mtotalItemCount && current < last
                ) {
                    // The page counter is raised before the request, so later scroll events ask
                    // for the next page. A request that fails puts it back.
                    current += 1;
                    getTaxData("", current, adapter)
                }
            }
        })
    }

    /**
     * Fetches one page and appends it to mData, then updates last and notifies the adapter that
     * scrollList captured. An empty page changes nothing. The current parameter shadows the field,
     * so the failure paths write to the field through this@TaxFragment.
     */
    private fun getTaxData(search: String, current: Int, adapter: TaxAdapter?) {
        api.getTaxes(
            mContext,
            search,
            current,
            object : TaxInterface {
                override fun success(response: Response<TaxModel>) {
                    try {
                        val data = response.body()!!.data
                        val taxes: List<Taxes>? = data!!.taxes as List<Taxes>?
                        if (taxes!!.isNotEmpty()) {
                            for (i in taxes.indices) {
                                mData.add(taxes[i])
                            }
                            last = data.pagination!!.lastPage!!
                            adapter?.notifyDataSetChanged()
                        }
                    } catch (e: JSONException) {

                    }
                }

                override fun failed(response: Response<TaxModel>) {
                    // Traced: a failed request for page 3 sets the field back to 2, so the next
                    // scroll to the end asks for page 3 again.
                    this@TaxFragment.current = current - 1
                    Toast.makeText(
                        mContext, "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun error() {
                    this@TaxFragment.current = current - 1
                    Toast.makeText(
                        mContext, "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })

    }


}
