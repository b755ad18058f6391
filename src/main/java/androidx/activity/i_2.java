package androidx.activity;

import androidx.lifecycle.W;

/**
 * Holds a single public W reference.
 */
public final class i_2 {
    /**
     * Mutable, and null until something assigns it.
     */
    public W a;
}
