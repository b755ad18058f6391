package app.ads

import java.util.Locale

object AdUtils {
    val isRussian: Boolean
        get() = Locale.getDefault().language == "ru"
}
