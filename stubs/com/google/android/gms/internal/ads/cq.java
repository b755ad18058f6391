// Stand-in for a Google Mobile Ads internal class (not served): only the field app.tasks.DispatchTask reads.
package com.google.android.gms.internal.ads;

public final class cq {
    /** The sink that results are delivered to. */
    public Object d;
}
