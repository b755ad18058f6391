package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor

/** The elements SerialDescriptorImpl is built from, one entry per element in each list. */
class SerialDescriptorBuilder {
    var annotations: List<Annotation> = emptyList()
    val names = ArrayList<String>()
    val elements = ArrayList<SerialDescriptor>()
    val elementAnnotations = ArrayList<List<Annotation>>()
    val optionalFlags = ArrayList<Boolean>()
}
