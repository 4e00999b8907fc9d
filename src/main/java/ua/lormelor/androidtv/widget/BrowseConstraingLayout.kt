/*
 * ConstraintLayout whose focus handling can be steered by two optional listeners that its owner
 * sets. focusSearch asks the search listener first and falls back to the normal search when the
 * listener returns null. onRequestFocusInDescendants lets the child-focus listener claim the
 * request before the default runs. requestChildFocus always runs the default first and only then
 * reports the child and the focused view. Passing null to a setter restores plain ConstraintLayout
 * behaviour.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ConstraintLayout that lets its owner pick the next focused view and hear of focus moving
 * between its children.
 */
class BrowseConstraingLayout(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * A fun interface, so Kotlin callers can pass a lambda; returning null declines the search.
     */
    fun interface OnFocusSearchListener {
        fun onFocusSearch(focused: View, direction: Int): View?
    }

    interface OnChildFocusListener {
        fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean
        fun onRequestChildFocus(child: View?, focused: View?)
    }

    private var onFocusSearchListener: OnFocusSearchListener? = null
    private var onChildFocusListener: OnChildFocusListener? = null

    fun setOnFocusSearchListener(listener: OnFocusSearchListener?) {
        onFocusSearchListener = listener
    }

    fun setOnChildFocusListener(listener: OnChildFocusListener?) {
        onChildFocusListener = listener
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // The listener's view wins; without one the search goes on as usual.
        if (focused != null) {
            // A null focused view skips the listener, since its parameter is non-null.
            onFocusSearchListener?.onFocusSearch(focused, direction)?.let { return it }
        }
        return super.focusSearch(focused, direction)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (onChildFocusListener?.onRequestFocusInDescendants(direction, previouslyFocusedRect) == true) {
            return true
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        // The listener is called after super, so it sees focus already moved to the child.
        super.requestChildFocus(child, focused)
        onChildFocusListener?.onRequestChildFocus(child, focused)
    }
}
