/*
 * Checks Session's age rule and its storage under a plain Application. setUp nulls the singleton
 * so that getInstance builds a fresh Session for each test.
 */
package com.obdelia.reader.session

import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The age rule that the 18+ check before a download rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionTest {

    private lateinit var session: Session

    @Before
    fun setUp() {
        // Without this, getInstance would hand back the instance left by the previous test.
        Session.session = null
        session = Session.getInstance(RuntimeEnvironment.getApplication())
    }

    /**
     * Today minus [years], plus [plusDays], formatted yyyy-MM-dd. With years 18 and plusDays 1,
     * the eighteenth birthday is tomorrow, so the age is 17.
     */
    private fun birthdayYearsAgo(years: Int, plusDays: Int = 0) =
        LocalDate().minusYears(years).plusDays(plusDays).toString("yyyy-MM-dd")

    @Test
    fun ageCountsWholeYearsAndTurns18OnTheBirthday() {
        session.setSession("7", "ana", "ana@example.org", birthdayYearsAgo(18, 1), "key")
        assertEquals(17, session.userAge)
        assertFalse(session.isUserOver18)

        session.userBirthday = birthdayYearsAgo(18)
        assertEquals(18, session.userAge)
        assertTrue(session.isUserOver18)
    }

    @Test
    fun unsetOrUnparsableBirthdayCountsAsUnder18() {
        session.setSession("7", "ana", "ana@example.org", "", "key")
        assertFalse(session.isUserOver18)
        // Not in yyyy-MM-dd form, so the age falls back to 0.
        session.userBirthday = "18/04/1990"
        assertEquals(0, session.userAge)
        assertFalse(session.isUserOver18)
    }

    @Test
    fun sessionIsStoredAndCleared() {
        session.setSession("7", "ana", "ana@example.org", "1990-04-18", "key")
        // Dropping the singleton forces the reload to read what setSession stored.
        Session.session = null
        val reloaded = Session.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(reloaded.doesSessionExist())
        assertEquals("ana", reloaded.username)
        reloaded.unsetSession()
        assertFalse(reloaded.doesSessionExist())
    }
}
