/*
 * Standalone helpers for views, dialogs and contexts that share no state. The fade, show and hide
 * helpers set the final visibility at once, so code that reads visibility right after a call
 * already sees the end state while any animation still plays over it.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

fun dpToPx(dp: Int): Int {
  // Uses system display metrics rather than a given context's, and truncates: 3 dp at density
  // 2.625 gives 7.875, returned as 7.
  val metrics = Resources.getSystem().displayMetrics
  return (dp * metrics.density).toInt()
}

fun View.fadeIn(duration: Long = 250L) {
  // An already visible view returns early, so repeated calls do not restart the fade.
  if (visibility == View.VISIBLE) return
  val animation = AlphaAnimation(0f, 1f)
  animation.duration = duration
  startAnimation(animation)
  visibility = View.VISIBLE
}

fun View.fadeOut(duration: Long = 250L, action: (() -> Unit)? = null) {
  if (visibility != View.VISIBLE) return
  val animation = AlphaAnimation(1f, 0f)
  animation.duration = duration
  animation.setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
      // Do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
      action?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {
      // Do nothing
    }
  })
  startAnimation(animation)
  // The view is GONE right away; action runs only when the animation ends, and never if the view
  // was not visible.
  visibility = View.GONE
}

fun Context.findActivity(): Activity? {
  // Walks base contexts through wrappers until an Activity is found or a non-wrapper context
  // yields null.
  return when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
  }
}

fun View.hideKeyboard() {
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
  imm?.hideSoftInputFromWindow(windowToken, 0)
}

fun Dialog.hideSystemUi() {
  if (window == null) return

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    // With no controller for the decor view, nothing is hidden.
    val insetsController = ViewCompat.getWindowInsetsController(window!!.decorView) ?: return
    // Swiping shows the bars temporarily; they hide again afterwards.
    insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    insetsController.hide(WindowInsetsCompat.Type.systemBars())
  } else {
    @Suppress("DEPRECATION")
    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE
  }
}

val View.isVisible
  inline get() = this.visibility == View.VISIBLE

fun ImageView.loadImage(url: String) {
  // Only a destroyed AppCompatActivity skips loading; any other context always loads.
  if (context is AppCompatActivity &&
      (context as AppCompatActivity).lifecycle.currentState == Lifecycle.State.DESTROYED) {
    return
  }
  Glide
      .with(context)
      .load(url)
      .diskCacheStrategy(DiskCacheStrategy.ALL)
      .transition(DrawableTransitionOptions.withCrossFade(250))
      .into(this)
}

fun View.hide() {
  visibility = View.GONE
}

fun View.show() {
  visibility = View.VISIBLE
}
