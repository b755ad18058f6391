/*
 * One shared immutable empty list; adding to it throws UnsupportedOperationException.
 */
package collections;

import java.util.Collections;
import java.util.List;

/** Shared empty values. */
public final class EmptyValues {
    public static final List<Object> list = Collections.emptyList();

    private EmptyValues() {
    }
}
