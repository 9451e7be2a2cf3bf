// Stand-in for the Readium toolkit's Locator (org.readium.r2.shared.publication).
package org.readium.r2.shared.publication

import org.json.JSONObject

/** A location in a publication: the resource ([href], [type]) and where in it ([locations], [text]). */
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text()
) {

    /**
     * Holds only totalProgression and position, unlike Readium's Locations, which also carries
     * fragments, progression and other locations; those keys are neither read nor written here.
     */
    data class Locations(
        val totalProgression: Double? = null,
        val position: Int? = null
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            put("totalProgression", totalProgression)
            put("position", position)
        }

        companion object {
            fun fromJSON(json: JSONObject?): Locations = Locations(
                totalProgression = json?.optDouble("totalProgression")?.takeUnless { it.isNaN() },
                position = json?.takeIf { it.has("position") }?.optInt("position")
            )
        }
    }

    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            put("before", before)
            put("highlight", highlight)
            put("after", after)
        }

        companion object {
            fun fromJSON(json: JSONObject?): Text = Text(
                before = json?.optString("before")?.takeIf { json.has("before") },
                highlight = json?.optString("highlight")?.takeIf { json.has("highlight") },
                after = json?.optString("after")?.takeIf { json.has("after") }
            )
        }
    }

    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href)
        put("type", type)
        put("title", title)
        put("locations", locations.toJSON())
        put("text", text.toJSON())
    }

    companion object {
        /** Null when [json] lacks href or type. */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optString("href")?.takeIf { it.isNotEmpty() } ?: return null
            val type = json.optString("type").takeIf { it.isNotEmpty() } ?: return null
            return Locator(
                href = href,
                type = type,
                title = json.optString("title").takeIf { json.has("title") },
                locations = Locations.fromJSON(json.optJSONObject("locations")),
                text = Text.fromJSON(json.optJSONObject("text"))
            )
        }
    }
}
