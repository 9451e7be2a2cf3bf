/*
 * Defines three contact-type codes and two maps keyed by them, which give each type its display
 * title and the string resource id of its info text.
 */
package com.obdelia.reader.bottomSheets

import com.obdelia.reader.R

class Contact {
    companion object {
        const val TYPE_CONTACT_OBC = 0
        const val TYPE_REPORT_BUGS = 1
        const val TYPE_FEEDBACK = 2

        val typeName = mapOf(
            TYPE_CONTACT_OBC to "Contact OnlineBookClub",
            TYPE_REPORT_BUGS to "Report Bugs",
            TYPE_FEEDBACK to "Feedback and Feature Requests",
        )

        /**
         * Both maps hold only the codes 0 to 2, so a lookup with any other int returns null.
         */
        val typeInfoRId = mapOf(
            TYPE_CONTACT_OBC to R.string.contact_onlinebookclub_info,
            TYPE_REPORT_BUGS to R.string.report_bugs_info,
            TYPE_FEEDBACK to R.string.feedback_and_feature_requests_info,
            )
    }
}
