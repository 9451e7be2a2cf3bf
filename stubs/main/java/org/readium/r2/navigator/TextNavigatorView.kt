// Stand-in for the Readium toolkit's EPUB navigator (org.readium.r2.navigator): a plain renderer that shows the
// reading order's resources as text, one after another in pages, and reports the current Locator to a listener.
package org.readium.r2.navigator

import android.content.Context
import android.text.Html
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Opens at [initialLocator] (its position, else its resource, else the start) and reports every page shown. */
class TextNavigatorView(
    context: Context,
    publication: Publication,
    initialLocator: Locator?,
    private val listener: Listener
) : LinearLayout(context) {

    interface Listener {
        fun onLocationChanged(locator: Locator)
    }

    /** Each resource's text without its tags, cut at white space into pages; a resource has one page at least. */
    private val pages: List<Pair<Link, String>> = publication.readingOrder.flatMap { link ->
        val html = publication.get(link)?.toString(Charsets.UTF_8)?.replace(Regex("(?is)<head.*?</head>"), "") ?: ""
        val text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replace('\uFFFC', ' ').trim()
        pageCut.findAll(text).map { link to it.value.trim() }.toList().ifEmpty { listOf(link to "") }
    }

    private var index = initialLocator?.locations?.position?.minus(1)?.takeIf { it in pages.indices }
        ?: pages.indexOfFirst { it.first.href == initialLocator?.href }.coerceAtLeast(0)

    private val textView = TextView(context)

    val currentLocator: Locator
        get() = Locator(
            href = pages[index].first.href,
            type = pages[index].first.type ?: "application/xhtml+xml",
            locations = Locator.Locations(totalProgression = index.toDouble() / pages.size, position = index + 1)
        )

    init {
        orientation = VERTICAL
        addView(ScrollView(context).apply { addView(textView) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(LinearLayout(context).apply {
            addView(Button(context).apply { text = "Previous"; setOnClickListener { goBackward() } })
            addView(Button(context).apply { text = "Next"; setOnClickListener { goForward() } })
        })
        if (pages.isNotEmpty()) show()
    }

    fun goForward(): Boolean = go(index + 1)

    fun goBackward(): Boolean = go(index - 1)

    private fun go(to: Int): Boolean {
        if (to !in pages.indices) return false
        index = to
        show()
        return true
    }

    private fun show() {
        textView.text = pages[index].second
        listener.onLocationChanged(currentLocator)
    }

    private companion object {
        const val PAGE_LENGTH = 1500
        val pageCut = Regex("(?s).{1,$PAGE_LENGTH}(?=\\s|$)|(?s).{$PAGE_LENGTH}")
    }
}
