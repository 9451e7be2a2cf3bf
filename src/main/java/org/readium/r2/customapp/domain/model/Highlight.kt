/*
 * Models a user highlight or underline over a span of a publication, plus fields used for server
 * sync and soft deletion. The secondary constructor builds one from a Locator and stamps the
 * creation and update times, and the locator property rebuilds a Locator from the stored fields.
 * Companion constants name the table and its columns. Tints map to and from five color names, with
 * yellow as the fallback in both directions.
 */
package org.readium.r2.customapp.domain.model

import android.graphics.Color
import com.obdelia.reader.utils.TimeHelper
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.MapWithDefaultCompanion

data class Highlight(
    var id: Long =  0L,
    var creation: Long? = null,
    var bookId: Long,
    var style: Style,
    var tint: Int,
    var href: String,
    var type: String,
    var title: String? = null,
    var totalProgression: Double = 0.0,
    var locations: Locator.Locations = Locator.Locations(),
    var text: Locator.Text = Locator.Text(),
    var annotation: String = "",
    val server_pos :Int? =  null,
    val sync :Int  = 0,
    var updated_dt :Long ? = null,
    val deleted :Int = 0,
    ) {

    /**
     * The id keeps its default of 0L. totalProgression falls back to 0.0 when the locator has
     * none. Creation and update times come from two separate clock reads, so they can differ
     * slightly.
     */
    constructor(
        bookId: Long,
        style: Style,
        tint: Int,
        locator: Locator,
        annotation: String,
    ) : this(
        creation = TimeHelper.getCurrentUnixTimestampInMillis(),
        bookId = bookId,
        style = style,
        tint = tint,
        href = locator.href,
        type = locator.type,
        title = locator.title,
        totalProgression = locator.locations.totalProgression ?: 0.0,
        locations = locator.locations,
        text = locator.text,
        annotation = annotation,
        updated_dt = TimeHelper.getCurrentUnixTimestampInMillis()
    )



    /**
     * A new Locator is built on every read from the current var values, so later edits to href or
     * locations show up here.
     */
    val locator: Locator
        get() = Locator(
            href = href,
            type = type,
            title = title,
            locations = locations,
            text = text
        )

    enum class Style(val value: String) {
        HIGHLIGHT("highlight"), UNDERLINE("underline");

        // Lookups by a stored string return HIGHLIGHT when the string matches no style value.
        companion object : MapWithDefaultCompanion<String, Style>(values(), { it.value }, HIGHLIGHT)
    }
    companion object {
        // Table and column names for stored highlights
        const val TABLE_NAME = "highlights"
        const val ID = "ID"
        const val CREATION_DATE = "CREATION_DATE"
        const val BOOK_ID = "BOOK_ID"
        const val STYLE = "STYLE"
        const val TINT = "TINT"
        const val HREF = "HREF"
        const val TYPE = "TYPE"
        const val TITLE = "TITLE"
        const val TOTAL_PROGRESSION = "TOTAL_PROGRESSION"
        const val LOCATIONS = "LOCATIONS"
        const val TEXT = "TEXT"
        const val ANNOTATION = "ANNOTATION"
        const val SERVER_POS = "SERVER_POS"
        const val SYNC = "SYNC"
        const val UPDATED_DT = "UPDATED_DT"
        const val DELETED = "DELETED"

        /**
         * Any unrecognised name, including an empty one, gives the same tint as "yellow".
         */
        fun getTintValueFromColorName(colorName: String): Int {
            return when (colorName) {
                "purple" -> Color.rgb(182, 153, 255)
                "yellow" -> Color.rgb(249, 239, 125)
                "red" -> Color.rgb(247, 124, 124)
                "blue" -> Color.rgb(124, 198, 247)
                "green" -> Color.rgb(173, 247, 123)
                else -> Color.rgb(249, 239, 125)
            }
        }
    }

    /**
     * Only exact RGB matches count, and alpha is ignored. For example, rgb(124,198,247) gives
     * "blue", while any other color reads as "yellow" and so loses its tint when converted back.
     */
    fun getTintColorName(): String {
        val red = Color.red(tint)
        val green = Color.green(tint)
        val blue = Color.blue(tint)

        return when {
            red == 247 && green == 124 && blue == 124 -> "red"
            red == 173 && green == 247 && blue == 123 -> "green"
            red == 124 && green == 198 && blue == 247 -> "blue"
            red == 249 && green == 239 && blue == 125 -> "yellow"
            red == 182 && green == 153 && blue == 255 -> "purple"
            else -> "yellow"
        }
    }

}
