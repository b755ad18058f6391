/*
 * Immutable pair of a product id and a folder. Equality and hash code depend only on the product
 * id, so two packs with the same id but different folders are equal and collapse to one entry in a
 * set or map key.
 */
package albetra.image_editor.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

@Keep
public final class StickerPack implements Serializable {
    private static final long serialVersionUID = 2001L;
    private final String productId;
    private final String folder;

    public StickerPack(String productId, String folder) {
        this.productId = productId;
        this.folder = folder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || StickerPack.class != obj.getClass()) {
            return false;
        }
        StickerPack other = (StickerPack) obj;
        return Objects.equals(this.productId, other.productId);
    }

    public String folder() {
        return this.folder;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.productId);
    }

    public String productId() {
        return this.productId;
    }

    @Override
    public final String toString() {
        Object[] values = {this.productId, this.folder};
        // Names are paired with values by index, so this list and the values array must keep the
        // same order and length. The result looks like "StickerPack[productId=a, folder=b]", and
        // the ", " separator is skipped after the last pair.
        String[] names = "productId;folder".length() == 0 ? new String[0] : "productId;folder".split(";");
        StringBuilder sb = new StringBuilder("StickerPack[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]);
            sb.append("=");
            sb.append(values[i]);
            if (i != names.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
