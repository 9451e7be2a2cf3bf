/*
 * Tints a drawable with a color resource id, resolved against the context's current theme.
 */
package com.obdelia.reader.utils.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.tint(context: Context, color: Int) {
    DrawableCompat.setTint(this, context.resources.getColor(color, context.theme))
}
