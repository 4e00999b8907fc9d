/*
 * Builds a dialog entirely in code: a near-opaque black full-screen frame holding a centered
 * column with a title, an optional message and a horizontal row of buttons. Callers configure it
 * through chained setters and addButton calls that each return the same instance, then call show,
 * which focuses the first button. Every button runs its listener and then dismisses the dialog.
 * Each addButton call rewires D-pad focus across the whole row so that focus moves only sideways
 * and stops at both ends.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.util.dpToPx
import ua.utels.tv.tv.R
import ua.lormelor.androidtv.widget.WidgetButton

class MessageDialog(context: Context)
    : Dialog(context, R.style.MyDialogTheme) {

    private val layout: FrameLayout
    private val titleView: TextView
    private val messageView: TextView
    private val buttonContainer: LinearLayout

    init {
        layout = FrameLayout(context)
        // The color is in ARGB form, so the leading F2 alpha gives roughly 95 percent opacity over
        // black.
        layout.setBackgroundColor(Color.parseColor("#F2000000"))

        titleView = TextView(context)
        titleView.setTypeface(null, Typeface.BOLD)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dialog_text_size))
        titleView.setTextColor(Color.WHITE)
        titleView.gravity = Gravity.CENTER

        messageView = TextView(context)
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dialog_text_size))
        messageView.setTextColor(Color.WHITE)
        messageView.gravity = Gravity.CENTER
        // The message stays hidden until setMessage makes it visible, so a title-only dialog
        // reserves no space for it.
        messageView.visibility = View.GONE

        buttonContainer = LinearLayout(context)
        buttonContainer.orientation = LinearLayout.HORIZONTAL
        buttonContainer.gravity = Gravity.CENTER

        setContentView(layout)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER

        val contentParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        contentParams.gravity = Gravity.CENTER

        layout.addView(content, contentParams)

        // Title and message are fixed at 500 dp wide, so long text wraps inside the centered
        // column.
        val titleParams = LinearLayout.LayoutParams(dpToPx(500), FrameLayout.LayoutParams.WRAP_CONTENT)
        content.addView(titleView, titleParams)

        val messageParams = LinearLayout.LayoutParams(dpToPx(500), FrameLayout.LayoutParams.WRAP_CONTENT)
        messageParams.topMargin = dpToPx(24)
        content.addView(messageView, messageParams)

        val buttonContainerParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        buttonContainerParams.topMargin = dpToPx(64)
        content.addView(buttonContainer, buttonContainerParams)
    }

    /**
     * The listener may be null, and the dialog is dismissed in either case after the listener
     * runs.
     */
    private fun onButtonClick(listener: View.OnClickListener?, view: View) {
        listener?.onClick(view)
        dismiss()
    }

    fun addButtonRes(res: Int, listener: View.OnClickListener?): MessageDialog {
        val text = context.getString(res)
        return addButton(text, listener)
    }

    fun addButton(text: String, listener: View.OnClickListener?): MessageDialog {
        val button: TextView = WidgetButton(context)
        button.text = text
        button.setOnClickListener { onButtonClick(listener, it) }

        val buttonWidth = dpToPx(150)
        val buttonHeight = context.resources.getDimension(R.dimen.button_h).toInt()
        val buttonParams = LinearLayout.LayoutParams(buttonWidth, buttonHeight)
        // Only buttons after the first get a 24 dp left gap, so the row has no leading margin.
        if (buttonContainer.childCount > 0) {
            buttonParams.leftMargin = dpToPx(24)
        }
        buttonContainer.addView(button, buttonParams)

        // Focus links are recomputed for every button because adding one changes which button is
        // last. Up and down point each button at itself, and left and right point to the
        // neighbors, with each end pointing to itself. With three buttons, the middle one moves
        // left to the first and right to the third.
        for (i in 0 until buttonContainer.childCount) {
            val buttonChild = buttonContainer.getChildAt(i)
            buttonChild.nextFocusUpId = buttonChild.id
            buttonChild.nextFocusDownId = buttonChild.id
            buttonChild.nextFocusLeftId = if (i == 0) buttonChild.id else buttonContainer.getChildAt(i - 1).id
            buttonChild.nextFocusRightId = if (i == buttonContainer.childCount - 1) buttonChild.id else buttonContainer.getChildAt(i + 1).id
        }

        return this
    }

    fun setMessageRes(res: Int): MessageDialog {
        val text = context.getString(res)
        return setMessage(text)
    }

    fun setMessage(text: String): MessageDialog {
        messageView.text = text
        messageView.visibility = View.VISIBLE
        return this
    }

    fun setTitleRes(res: Int): MessageDialog {
        val text = context.getString(res)
        return setTitle(text)
    }

    fun setTitle(text: String): MessageDialog {
        titleView.text = text
        return this
    }

    override fun show() {
        super.show()
        // A dialog with no buttons is shown without moving focus.
        if (buttonContainer.childCount > 0) {
            buttonContainer.getChildAt(0).requestFocus()
        }
    }
}
