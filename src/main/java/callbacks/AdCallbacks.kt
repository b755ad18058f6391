package callbacks

/**
 * The gallery screen as GalleryAdapter's listener hands it to the cell clicks (screen), and the
 * screen's binding of its record button (btnScreenRecordGallery).
 */
class AdCallbacks(@JvmField val screen: Any?) {
    @JvmField
    var btnScreenRecordGallery: Any? = null

    constructor() : this(null)
}
