package com.obdelia.reader.activity

import android.os.Looper
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun loginWithBothFieldsEmptyShowsTwoRequiredErrorsAndCallsNoServer() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        activity.findViewById<Button>(R.id.button_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val missing = " " + activity.getString(R.string.missing)
        assertEquals(activity.getString(R.string.login_username) + missing,
            activity.findViewById<TextInputLayout>(R.id.textinput_username).error)
        assertEquals(activity.getString(R.string.password) + missing,
            activity.findViewById<TextInputLayout>(R.id.textinput_password).error)
        // the call to the server comes after the "validating" dialog, and a log-in goes to the books
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
