package androidx.activity;

import androidx.lifecycle.ViewModelStore;

/**
 * Holds a single public ViewModelStore reference.
 */
public final class NonConfigurationInstances {
    /**
     * Mutable, and null until something assigns it.
     */
    public ViewModelStore viewModelStore;
}
