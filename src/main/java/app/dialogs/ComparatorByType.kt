package app.dialogs

import albetra.core.model.ImageItem
import albetra.core.model.ImagePart

/**
 * The sort key of a part (kind 0: its layer, "saved" parts first, empty parts last), a category
 * (kind 1: the layer of its preview "N.0.png") or an item name (kind 2: the variant k of "N.k.png",
 * also of a linked "N.k_B.1.png").
 */
class ComparatorByType(private val kind: Int) : (Any?) -> Comparable<*>? {
    override fun invoke(value: Any?): Comparable<*>? = when (kind) {
        0 -> (value as ImagePart).imageName?.let { if (it.contains("saved")) 0 else layer(it) } ?: Int.MAX_VALUE
        1 -> layer((value as ImageItem).preview)
        else -> (value as String).substringAfter('.').substringBefore('.').substringBefore('_').toIntOrNull() ?: Int.MAX_VALUE
    }

    private fun layer(name: String) = name.substringBefore('.').toIntOrNull() ?: Int.MAX_VALUE
}
