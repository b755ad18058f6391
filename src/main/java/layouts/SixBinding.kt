package layouts

/**
 * Six parts of a layout: the main layout (root, bottom panel, editor, content, loading overlay,
 * screen container) or the six action buttons.
 */
class SixBinding(
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val third: Any,
    @JvmField val fourth: Any,
    @JvmField val fifth: Any,
    @JvmField val sixth: Any
)
