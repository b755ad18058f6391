/*
 * Lists the available image filters, each paired with a display label. toString returns that label
 * rather than the constant name, so code that shows or matches filters by text sees values such as
 * "Pencil Sketch". name() and valueOf still use the constant names such as PENCIL_SKETCH.
 */
package albetra.image_editor.filters.model;

import androidx.annotation.Keep;

@Keep
public enum FilterType {
    COLOR_CARTOON("Color Cartoon"),
    GRAY_CARTOON("Gray Cartoon"),
    PENCIL_SKETCH("Pencil Sketch"),
    COLOR_SKETCH("Color Sketch"),
    PIXEL_ART("Pixel Art"),
    OIL_PAINT("Oil Paint"),
    OLD_MAN("OldMan"),
    MARS("Mars"),
    AMAZON("Amazon"),
    RISE("Rise"),
    STARLIT("Starlit"),
    WHISPER("Whisper"),
    LIME("Lime"),
    STRUCK("Struck"),
    CLARENDON("\u0421larendon"),
    HAAN("Haan"),
    BLUE_MESS("BlueMess"),
    ADELE("Adele"),
    CRUZ("Cruz"),
    METROPOLIS("Metropolis"),
    AUDREY("Audrey"),
    CARTOON("Cartoon"),
    COLORBRIGHT("Color Bright"),
    BOOK("Book"),
    WAVE("Wave"),
    ELEGANT("Elegant"),
    LUCID("Lucid"),
    FELTPEN("Felt Pen"),
    CMARKER("Cmarker"),
    CIRCUIT("Circuit"),
    OUTLINE("Outline"),
    PRINT("Print");
    
    private final String value;

    private FilterType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
