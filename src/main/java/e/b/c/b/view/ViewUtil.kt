package e.b.c.b.view

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs the provided lambda function on the view once it has been rendered onto the screen. Convenient
 * since it abstracts the observer and all that can be passed as method reference.
 */
fun View.runOnRendered(func: (View) -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // func runs before removal, so an exception thrown here leaves the listener
            // registered.
            func(this@runOnRendered)
            // Removal makes this one-shot; before Jelly Bean only the removeGlobalOnLayoutListener
            // name exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
                viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        }
    })
}
