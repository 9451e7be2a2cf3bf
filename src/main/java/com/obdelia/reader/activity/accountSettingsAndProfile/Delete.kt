/*
 * Holds the step numbers sent with each account deletion request.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

class Delete {
    companion object {
        /* DELETE ACCOUNT STEPS */
        const val STEP_1 = 1
        const val STEP_2 = 2
    }
}
