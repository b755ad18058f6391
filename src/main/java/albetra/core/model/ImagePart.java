/*
 * Holds one image part: a name, which stays null for an empty placeholder, and a colour in which
 * -1 means no colour is set. Both the constructor and clearColor set that value. The fixed
 * serialVersionUID keeps serialized parts readable.
 */
package albetra.core.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ImagePart implements Serializable {
    private static final long serialVersionUID = 1674578L;
    private int color;
    private String imageName;

    public ImagePart(String imageName) {
        this.imageName = imageName;
        this.color = -1;
    }

    public void clearColor() {
        this.color = -1;
    }

    public int getColor() {
        return this.color;
    }

    public String getImageName() {
        return this.imageName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
