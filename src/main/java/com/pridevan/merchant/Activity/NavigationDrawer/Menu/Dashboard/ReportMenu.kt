/*
 * Shows a tabbed sales-report screen whose tabs each load a report fragment for one shared
 * start/end date range. On view creation it reads the user type from shared preferences and builds
 * the tab list: all five reports for merchants or admins, or only the ones named in a stored JSON
 * list otherwise. The tabs are kept in step with fragmentList, and reportPref turns a tab position
 * into a report key. tabSwitch then builds a fresh fragment carrying the current dates and swaps
 * it into the container. A calendar menu item opens a dialog that edits startDate and endDate and
 * reloads the selected report.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.Fragment
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.PaymentMethodFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.SalesTrendFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.StatFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.TopCategory
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.TopItem
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList
import java.util.Calendar

@SuppressLint("ValidFragment")
class ReportMenu : Fragment() {
    /**
     * Tab positions match fragmentList indexes one to one, because every tab is added right after
     * its fragment.
     */
    lateinit var mTabLayout: TabLayout
    /**
     * Set in onAttach only when the host is a HomeActivity. Every builder, preference read and
     * dialog uses it, so any other host leaves it unassigned and those calls throw.
     */
    lateinit var mContext: HomeActivity
    /**
     * This is lateinit and no code here assigns it, so it must be given a value before
     * onCreateView reads the toolbar through it.
     */
    lateinit var mHomeActivity: HomeActivity

    /**
     * These dates are copied into each report fragment when it is built. Changing them affects
     * only fragments built afterwards.
     */
    var startDate: String = Utils.startDay().toString()
    var endDate: String = Utils.endDay().toString()
    /**
     * These instances are used to name each tab's report through reportPref, and by
     * preferenceItems for its first display. Later tab loads build new instances instead of
     * reusing these.
     */
    var fragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Holds the report key ("stat", "item", "category", "payment", "trend" or "") of the last
     * selected tab, or of the tab that was current when the date dialog opened.
     */
    var stat = ""
    var type = ""
    var isAdmin = false
    lateinit var mContainer: FrameLayout

    var startFormat = ""
    var endFormat = ""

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
    ): View? {
        // Without this call, onCreateOptionsMenu is not called and the calendar item never
        // appears.
        setHasOptionsMenu(true)
        val view = inflater?.inflate(R.layout.activity_report, container, false)
        if (view != null) {
            init(view)

            mHomeActivity.mToolbarLayout.visibility = View.VISIBLE
            mHomeActivity.toolbar.title = "Report"
            // Each new view starts again from the default range, dropping any range chosen
            // earlier.
            startDate = Utils.startDay().toString()
            endDate = Utils.endDay().toString()
            try {
                val pref = mContext.getSharedPreferences("type", Context.MODE_PRIVATE)
                type = pref.getString("type", "")
                isAdmin = pref.getBoolean("isAdmin", false)
                // The "type" preferences decide the tab set. Merchants and admins get every report
                // whatever the stored "report" list holds.
                if (type == "merchant" || isAdmin) {
                    allFragments()
                } else {
                    preferenceItems()
                }
                // Loads the first tab's report. When no tabs were added, fragmentList[0] throws
                // IndexOutOfBoundsException, the catch below swallows it, and the container stays
                // empty.
                tabSwitch(reportPref(0))
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // This listener is registered after the tabs exist, so the automatic selection of the
            // first tab during addTab does not reach it. The explicit tabSwitch call above loads
            // that tab instead.
            mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        // Each selection builds a new fragment from the current dates, so a date
                        // range submitted earlier applies to every tab opened later.
                        stat = reportPref(tab.position)
                        tabSwitch(stat)
                    } else {
                        throw  NullPointerException()
                    }
                }
            })
        } else {
            // A null inflater result ends in a NullPointerException instead of returning a null
            // view.
            throw  NullPointerException()
        }
        return view
    }

    // Maps the tab's fragment to its report key by the class-name prefix of toString()
    private fun reportPref(position: Int): String {
        // With allFragments, position 1 holds a TopItem, whose toString begins "TopItem{", so the
        // result is "item". A fragment matching no prefix gives "", which tabSwitch ignores.
        return when {
            fragmentList[position].toString().startsWith("Stat") -> "stat"
            fragmentList[position].toString().startsWith("TopIt") -> "item"
            fragmentList[position].toString().startsWith("TopCa") -> "category"
            fragmentList[position].toString().startsWith("Pay") -> "payment"
            fragmentList[position].toString().startsWith("Sale") -> "trend"
            else -> ""
        }
    }


    /**
     * Adds all five reports in a fixed order: Stats, Top Items, Top Category, Payment Methods,
     * Sales Trend.
     */
    private fun allFragments() {
        fragmentList.add(statFragment())
        mTabLayout.addTab(mTabLayout.newTab().setText("Stats"))
        fragmentList.add(topItem())
        mTabLayout.addTab(mTabLayout.newTab().setText("Top Items"))
        fragmentList.add(topCategory())
        mTabLayout.addTab(mTabLayout.newTab().setText("Top Category"))
        fragmentList.add(paymentMethod())
        mTabLayout.addTab(mTabLayout.newTab().setText("Payment Methods"))
        fragmentList.add(trendFragment())
        mTabLayout.addTab(mTabLayout.newTab().setText("Sales Trend"))
    }

    /**
     * Builds tabs only for the report names stored as a JSON string array under "report". A
     * missing value, empty value or unparsable value leaves names empty, so no tabs are added.
     */
    private fun preferenceItems() {
        try {
            val pref = mContext.getSharedPreferences("report", Context.MODE_PRIVATE)
            var names = ArrayList<String>()
            val gson = Gson()
            val json = pref.getString("report", "")
            if (json.isNotEmpty()) {
                try {
                    val type = object : TypeToken<ArrayList<String>>() {}.type
                    names = gson.fromJson(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // The tab order is fixed by these checks and not by the order of the stored list. A
            // name listed twice still adds its tab once, and unknown names are ignored.
            if (names.contains("sales-summary")) {
                fragmentList.add(statFragment())
                mTabLayout.addTab(mTabLayout.newTab().setText("Stats"))
            }
            if (names.contains("item-sales")) {
                fragmentList.add(topItem())
                mTabLayout.addTab(mTabLayout.newTab().setText("Top Items"))
            }
            if (names.contains("category-sales")) {
                fragmentList.add(topCategory())
                mTabLayout.addTab(mTabLayout.newTab().setText("Top Category"))
            }
            if (names.contains("payment-methods")) {
                fragmentList.add(paymentMethod())
                mTabLayout.addTab(mTabLayout.newTab().setText("Payment Methods"))
            }
            if (names.contains("sales-trend")) {
                fragmentList.add(trendFragment())
                mTabLayout.addTab(mTabLayout.newTab().setText("Sales Trend"))
            }
            // When names holds only unknown entries, fragmentList is empty, so index 0 throws and
            // the outer catch absorbs it.
            if (names.isNotEmpty()) {
                displayFragment(fragmentList[0])
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    fun dateRange() {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.report_range_date_dialog)
        dialog.show()

        val resources = mContext.getResources()
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val params = ViewGroup.LayoutParams.WRAP_CONTENT
        // The dialog takes six sevenths of the screen width using integer math. For example, 1080
        // px gives 6480 / 7 = 925 px.
        dialog.window.setLayout(6 * width / 7, params)
        val startField = dialog.findViewById<EditText>(R.id.report_start_date)
        val endField = dialog.findViewById<EditText>(R.id.report_end_date)
        val submitBtn = dialog.findViewById<Button>(R.id.report_submit)
        val clearBtn = dialog.findViewById<Button>(R.id.report_clear)
        startField.setText(Utils.formatCompleteLocalTime(mContext, startDate))
        endField.setText(Utils.formatCompleteLocalTime(mContext, endDate))

        startField.setOnClickListener {
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            val hour = c.get(Calendar.HOUR_OF_DAY)
            val min = c.get(Calendar.MINUTE)

            // TimePickerDialog calls onTimeSet before its dismiss listener runs. This flag tells
            // the dismiss listener whether a time was already applied or whether it should fall
            // back to a default time.
            var selectedTime = false

            // The pickers open at today's date and the current time in 24-hour form. Picking a
            // date then opens the time picker, and the result is written to startDate and the
            // field at once.
            val datePickerDialog = DatePickerDialog(mContext,
                    DatePickerDialog.OnDateSetListener { view, myear, monthOfYear, dayOfMonth ->

                        val timePickerDialog = TimePickerDialog(mContext,
                                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                    selectedTime = true
                                    startDate = SupportUtils.formatDatePicker(mContext, hourOfDay, minute, dayOfMonth, monthOfYear, myear)
                                    startField.setText(Utils.formatCompleteLocalTime(mContext, startDate))
                                }, hour, min, true)
                        // No time picked: start of the chosen day
                        timePickerDialog.setOnDismissListener {
                            if (!selectedTime) {
                                startDate = SupportUtils.formatDatePicker(mContext, 0, 0, dayOfMonth, monthOfYear, myear)
                                startField.setText(Utils.formatCompleteLocalTime(mContext, startDate))
                            }
                        }
                        timePickerDialog.show()
                    }, year, month, day)

            datePickerDialog.show()


        }

        endField.setOnClickListener {
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            val hour = c.get(Calendar.HOUR_OF_DAY)
            val min = c.get(Calendar.MINUTE)

            // Works like the start field, except that the fallback time for a date with no picked
            // time is 23:59, not 00:00.
            var selectedTime = false

            val datePickerDialog = DatePickerDialog(mContext,
                    DatePickerDialog.OnDateSetListener { view, myear, monthOfYear, dayOfMonth ->

                        val timePickerDialog = TimePickerDialog(mContext,
                                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                    selectedTime = true
                                    endDate = SupportUtils.formatDatePicker(mContext, hourOfDay, minute, dayOfMonth, monthOfYear, myear)
                                    endField.setText(Utils.formatCompleteLocalTime(mContext, endDate))
                                }, hour, min, true)
                        // No time picked: end of the chosen day
                        timePickerDialog.setOnDismissListener {
                            if (!selectedTime) {
                                endDate = SupportUtils.formatDatePicker(mContext, 23, 59, dayOfMonth, monthOfYear, myear)
                                endField.setText(Utils.formatCompleteLocalTime(mContext, endDate))
                            }
                        }
                        timePickerDialog.show()
                    }, year, month, day)

            datePickerDialog.show()
        }

        // Taken when the dialog opens. Submit and Clear then reload the tab that was selected at
        // that moment; with no tab they reload nothing.
        stat = if (mTabLayout.selectedTabPosition < 0) "" else reportPref(mTabLayout.selectedTabPosition)

        // Dates picked in the pickers are already stored in startDate and endDate. Submit only
        // closes the dialog and rebuilds the remembered tab's fragment with them. Closing the
        // dialog any other way keeps the picked dates but reloads nothing.
        submitBtn.setOnClickListener {
            dialog.dismiss()
            tabSwitch(stat)
        }
        clearBtn.setOnClickListener {
            dialog.dismiss()
            // Clear restores the default range from Utils before reloading, so the remembered tab
            // shows that range again.
            startDate = Utils.startDay().toString()
            endDate = Utils.endDay().toString()
            tabSwitch(stat)
        }
    }

    /**
     * Always builds a new instance, so the fragment receives the current startDate and endDate.
     * The empty key and unknown keys leave the container unchanged.
     */
    private fun tabSwitch(stat: String) {
        when (stat) {
            "stat" -> displayFragment(statFragment())
            "item" -> displayFragment(topItem())
            "category" -> displayFragment(topCategory())
            "payment" -> displayFragment(paymentMethod())
            "trend" -> displayFragment(trendFragment())
        }
    }

    /**
     * Only this report gets no start or end date, so the date dialog does not change what is
     * passed to it.
     */
    private fun trendFragment(): Fragment {
        val trendFragment = SalesTrendFragment()
        trendFragment.mContext = mContext
        return trendFragment
    }

    /**
     * Like the other date-based builders, it copies the range as it is right now. The fragment
     * does not follow later changes to the range unless tabSwitch builds it again.
     */
    private fun paymentMethod(): Fragment {
        val paymentMethod = PaymentMethodFragment()
        paymentMethod.mContext = mContext
        paymentMethod.startDate = startDate
        paymentMethod.endDate = endDate
        return paymentMethod
    }

    private fun topCategory(): Fragment {
        val topCategory = TopCategory()
        topCategory.mContext = mContext
        topCategory.startDate = startDate
        topCategory.endDate = endDate
        return topCategory
    }

    private fun topItem(): Fragment {
        val topItem = TopItem()
        topItem.mContext = mContext
        topItem.startDate = startDate
        topItem.endDate = endDate
        return topItem
    }

    private fun statFragment(): Fragment {
        val statFragment = StatFragment()
        statFragment.mContext = mContext
        statFragment.startDate = startDate
        statFragment.endDate = endDate
        return statFragment
    }

    private fun init(view: View) {
        mTabLayout = view.findViewById<View>(R.id.tabs) as TabLayout
        mContainer = view.findViewById<View>(R.id.container) as FrameLayout

    }

    /**
     * replace removes whatever report is in the container before adding the new one. commit runs
     * asynchronously, so the swap takes effect after this call returns.
     */
    private fun displayFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing the menu first removes items contributed by the host or other fragments,
        // leaving only the calendar menu.
        menu?.clear()
        inflater?.inflate(R.menu.calender_menu, menu)
        if (menu != null) {
            menu.findItem(R.id.calender)
        } else {
            throw  NullPointerException()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                // Opening the dialog also snapshots the selected tab into stat, which Submit and
                // Clear reload.
                R.id.calender -> dateRange()
            }
        } else {
            throw  NullPointerException()
        }
        return super.onOptionsItemSelected(item)
    }
}
