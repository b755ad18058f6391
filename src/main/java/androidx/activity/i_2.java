package androidx.activity;

import androidx.lifecycle.ViewModelStore;

/**
 * Holds a single public ViewModelStore reference.
 */
public final class i_2 {
    /**
     * Mutable, and null until something assigns it.
     */
    public ViewModelStore a;
}
