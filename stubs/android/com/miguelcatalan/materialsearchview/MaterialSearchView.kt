// A small working replacement of the third-party library MaterialSearchView, written for this app:
// only the members it calls. A search bar (text field and close button), hidden until its menu
// item is tapped, that reports the typed text to its query listener.
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

class MaterialSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String?): Boolean
        fun onQueryTextChange(newText: String?): Boolean
    }

    interface SearchViewListener {
        fun onSearchViewShown()
        fun onSearchViewClosed()
    }

    private val mSearchText = EditText(context)
    private var mOpen = false
    private var mVoiceSearch = false
    private var mQueryListener: OnQueryTextListener? = null
    private var mSearchViewListener: SearchViewListener? = null

    init {
        setBackgroundColor(Color.WHITE)
        mSearchText.hint = "Search"
        mSearchText.isSingleLine = true
        mSearchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        mSearchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mQueryListener?.onQueryTextChange(s.toString())
            }
        })
        mSearchText.setOnEditorActionListener { _, _, _ ->
            mQueryListener?.onQueryTextSubmit(mSearchText.text.toString())
            true
        }
        val close = ImageButton(context)
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.setBackgroundColor(Color.TRANSPARENT)
        close.setOnClickListener { closeSearch() }

        val bar = LinearLayout(context)
        bar.addView(mSearchText, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(close, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = GONE
    }

    /** Tapping the given menu item opens the search bar; null leaves no item bound. */
    fun setMenuItem(menuItem: MenuItem?) {
        menuItem?.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    /** Kept only as a flag: this bar has no voice input. */
    fun setVoiceSearch(voiceSearch: Boolean) {
        mVoiceSearch = voiceSearch
    }

    fun isSearchOpen(): Boolean = mOpen

    fun showSearch() {
        if (mOpen) return
        mOpen = true
        visibility = VISIBLE
        mSearchText.requestFocus()
        imm().showSoftInput(mSearchText, 0)
        mSearchViewListener?.onSearchViewShown()
    }

    /** Hides the bar; typed text is cleared first, so the query listener hears the empty text. */
    fun closeSearch() {
        if (!mOpen) return
        mOpen = false
        if (mSearchText.text.isNotEmpty()) mSearchText.setText("")
        imm().hideSoftInputFromWindow(mSearchText.windowToken, 0)
        mSearchText.clearFocus()
        visibility = GONE
        mSearchViewListener?.onSearchViewClosed()
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener?) {
        mQueryListener = listener
    }

    fun setOnSearchViewListener(listener: SearchViewListener?) {
        mSearchViewListener = listener
    }

    private fun imm() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
