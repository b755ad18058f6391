/*
 * Descriptor builder lambda of arity 1 that does nothing, with a single shared instance.
 */
package app.serialization

import kotlin.jvm.internal.Lambda

class ResultLambda(arity: Int) : Lambda<Unit>(arity), (SerialDescriptorBuilder) -> Unit {

    override fun invoke(serialDescriptorBuilder: SerialDescriptorBuilder) {
    }

    companion object {
        @JvmField
        val instance = ResultLambda(1)
    }
}
