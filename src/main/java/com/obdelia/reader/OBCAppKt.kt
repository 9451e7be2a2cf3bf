/*
 * Gives any Context a shortcut to its application's ContentResolver.
 */
@file:JvmName("OBCAppKt")

package com.obdelia.reader

import android.content.ContentResolver
import android.content.Context

val Context.resolver: ContentResolver
    get() = applicationContext.contentResolver
