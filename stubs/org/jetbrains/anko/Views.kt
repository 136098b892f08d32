// Stand-in for anko's dimension and view property helpers (org.jetbrains.anko: dip, sp,
// textColor, backgroundColor, backgroundColorResource, backgroundDrawable, backgroundResource),
// written from this project's callers.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.widget.TextView

fun Context.dip(value: Int): Int = dip(value.toFloat()).toInt()

fun Context.dip(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

fun Context.sp(value: Int): Int = sp(value.toFloat()).toInt()

fun Context.sp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

/** A colour resource id; the view's background becomes that colour. */
var View.backgroundColorResource: Int
    @Deprecated("write-only") get() = throw UnsupportedOperationException("write-only")
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

/** A drawable (or colour) resource id set as the view's background. */
var View.backgroundResource: Int
    @Deprecated("write-only") get() = throw UnsupportedOperationException("write-only")
    set(value) = setBackgroundResource(value)
