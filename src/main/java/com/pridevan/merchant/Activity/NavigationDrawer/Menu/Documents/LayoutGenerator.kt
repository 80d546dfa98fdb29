/*
 * Top-level helpers that build and style Android views in code for a form: a padded card, a
 * full-width vertical LinearLayout, an italic black label, and an EditText or BetterSpinner tinted
 * orange through colorView. Each helper returns a new view that has no parent, so the caller must
 * add it to a layout itself.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner

/**
 * Compat padding adds room for the card shadow on every API level, and the 30 px content padding
 * on each side keeps children off the card edge.
 */
fun card(mContext : HomeActivity) : CardView{
    val params =  LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT)
    val card = CardView(mContext)
    card.setUseCompatPadding(true)
    card.layoutParams = params
    card.setContentPadding(30,30,30,30)
    return card;
}
fun linear(mContext: HomeActivity): LinearLayout{
    val params =  LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT)
    val linear = LinearLayout(mContext)
    linear.orientation = LinearLayout.VERTICAL
    linear.layoutParams = params
    return linear;
}

fun textData(mContext: HomeActivity,str :String): TextView {
    val text = TextView(mContext)
    text.text = str
    text.setTextColor(mContext.resources.getColor(R.color.black))
    // The TextView textSize setter reads 16f as sp.
    text.textSize = 16.0F
    text.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
    return text
}

/**
 * type is an InputType value such as InputType.TYPE_CLASS_NUMBER, and id is set on the view so it
 * can be looked up later.
 */
fun editText(mContext: HomeActivity,id: Int,type: Int): EditText {
    val text = EditText(mContext)
    text.id = id
    text.inputType = type
    colorView(mContext,text)
    return text
}
fun dropDown(mContext: HomeActivity,id: Int):BetterSpinner{
    val spinner = BetterSpinner(mContext)
    spinner.hint = "Select Option"
    spinner.id =id
    colorView(mContext,spinner)
    return spinner
}
/**
 * ViewCompat tints the background, such as an EditText underline, orange on older API levels as
 * well.
 */
fun colorView(mContext: HomeActivity,view: View){
    ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(mContext.resources.getColor(R.color.orange)))
}
