/*
 * Shows a black, vertically centred panel from view_dept whose description has the phone number
 * coloured in colorPrimary. show() fills the title with the signed-in user's contract from
 * SessionStore, colouring the contract text the same way, and then makes the panel visible. With
 * no user, the title's placeholder is filled with an empty string and nothing is highlighted.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.data.SessionStore
import logging.Logger

import ua.utels.tv.tv.R

class DeptView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_dept, this, true)
        setBackgroundColor(Color.BLACK)
        orientation = VERTICAL
        gravity = Gravity.CENTER

        val phone = context.getString(R.string.utels_phone)

        val textDescription = context.getString(R.string.dept_description)
        // The span covers only the first place the phone string appears in the description.
        val phoneStart = textDescription.indexOf(phone)
        val phoneEnd = phoneStart + phone.length
        val sText = SpannableString(textDescription)
        sText.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
                phoneStart,
                phoneEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.description).text = sText
    }

    fun show() {
        Logger.log("showView")
        val u = SessionStore.getUser()

        val title = findViewById<TextView>(R.id.title)
        if (u != null) {
            // The contract is prefixed with a fixed character, and the span covers prefix and
            // number together.
            val contractStr = "\u2116${u.contract}"
            val textTitle = context.getString(R.string.dept_title)
            // dept_title is a format string with one placeholder. For a contract of 1234,
            // contractStr has 5 characters, so the span runs from its index to that index plus 5.
            val titleStr = String.format(textTitle, contractStr)
            val sText = SpannableString(titleStr)
            val contractStart = titleStr.indexOf(contractStr)
            val contractEnd = contractStart + contractStr.length

            sText.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
                    contractStart,
                    contractEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.text = sText
        } else {
            val textTitle = context.getString(R.string.dept_title)
            // With no user the placeholder becomes empty, and plain text is set with no span.
            val titleStr = String.format(textTitle, "")
            title.text = titleStr
        }
        // The panel is made visible only after the title is filled.
        visibility = View.VISIBLE
    }
}
