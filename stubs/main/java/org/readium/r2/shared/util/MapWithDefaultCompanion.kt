// Stand-in for the Readium toolkit's MapWithDefaultCompanion (org.readium.r2.shared.util).
package org.readium.r2.shared.util

/** A companion that maps keys to [elements], falling back to [default] for unknown keys. */
open class MapWithDefaultCompanion<K, E>(elements: Array<E>, keySelector: (E) -> K, private val default: E) {

    private val map: Map<K, E> = elements.associateBy(keySelector)

    fun get(key: K?): E? = map[key]

    fun getOrDefault(key: K?): E = get(key) ?: default
}
