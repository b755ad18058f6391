/*
 * Immutable serial descriptor that copies a builder's element names, descriptors, annotations and
 * optional flags into arrays indexed by element position, plus a map from name to position. The
 * index-based getters read those arrays directly, so an out-of-range index throws. Equality and
 * the hash look only at the serial name, the type parameters and each element's serial name (and
 * kind for equality), so two descriptors with different element names can still be equal.
 */
package app.serialization

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import serialutil.Cacheable
import serialutil.toDescriptorArray

@OptIn(SealedSerializationApi::class)
class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: SerialDescriptorBuilder
) : SerialDescriptor, Cacheable {
    override val annotations: List<Annotation> = builder.annotations

    /**
     * A set is kept for membership checks, while the array below keeps the declared order for
     * index lookups.
     */
    override val elementNames: Set<String> = builder.names.toHashSet()


    private val elementNameArray = builder.names.toTypedArray()


    private val elementDescriptors = builder.elements.toDescriptorArray()

  
    private val elementAnnotations = builder.elementAnnotations.toTypedArray()

   
    private val elementOptional = builder.optionalFlags.toBooleanArray()

 
    /**
     * With duplicate names, associate keeps the last pair, so getElementIndex returns the highest
     * position for that name.
     */
    private val indices: Map<String, Int> = elementNameArray.withIndex().associate { (i, name) -> name to i }


    private val typeParameterDescriptors = typeParameters.toDescriptorArray()

    /**
     * Computed once on first use; for example, with a serial name hash of 5, type parameters hash
     * of 1 and element name list hash of 2, the result is 31 * (31 * 5 + 1) + 2 = 4838. Equal
     * descriptors share all three inputs, so they always hash alike.
     */
    private val hash by lazy { 31 * (31 * serialName.hashCode() + typeParameterDescriptors.contentHashCode()) + elementDescriptors.map { it.serialName }.hashCode() }


    override fun getElementDescriptor(index: Int): SerialDescriptor =
        this.elementDescriptors[index]

    override fun getElementName(index: Int): String =
        this.elementNameArray[index]

    override fun getElementAnnotations(index: Int): List<Annotation> =
        this.elementAnnotations[index]

    // -3 is returned when no element has this name
    override fun getElementIndex(name: String): Int =
        this.indices[name] ?: -3

    override fun isElementOptional(index: Int): Boolean =
        this.elementOptional[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDescriptorImpl) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        // Elements are compared by descriptor serial name and kind only, while element names,
        // annotations and optional flags are ignored.
        for (index in 0 until elementsCount) {
            if (getElementDescriptor(index).serialName != other.getElementDescriptor(index).serialName ||
                getElementDescriptor(index).kind != other.getElementDescriptor(index).kind
            ) return false
        }

        return true
    }


    override fun hashCode(): Int {
        return this.hash
    }

    override fun toString(): String {
        // For a name Point with elements x and y of kotlin.Int, this gives "Point(x: kotlin.Int,
        // y: kotlin.Int)".
        return (0 until this.elementsCount)
            .joinToString(", ", "$serialName(", ")") { getElementName(it) + ": " + getElementDescriptor(it).serialName }
    }

    /**
     * Both flags are always false for this descriptor, whatever the builder held.
     */
    override val isNullable: Boolean get() = false

    override val isInline: Boolean get() = false
}
