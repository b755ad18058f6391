// Stand-in for library code that R8 merged into app.holder.TaggedHolder (play-services location
// callback).
package app.location

import com.google.android.gms.location.LocationAvailability

interface LocationStatusCallback {
    fun onLocationAvailability(availability: LocationAvailability)
}
