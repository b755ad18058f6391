/*
 * The drawable's bitmap is fetched at construction but becomes a texture only on the first input,
 * when a GL context is current; later inputs reuse it, draw input and overlay as u_Texture0 and
 * u_Texture1, and pass the result on. release frees the base resources, then that texture.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.holder.TaggedHolder;
import gles.TextureLoader;
import gpu.GpuFilter;
import pipeline.FilterNode;

/** Blends a drawable texture, stretched over the image, in a blend mode (GpuFilter.blendFunction). */
public class TextureOverlay extends GpuFilter {
    public final Bitmap overlayBitmap;
    public final int mode;
    private int overlayTexture;

    public TextureOverlay(Context context, int drawableRes, int mode) {
        overlayBitmap = TaggedHolder.getInstance().loadCachedBitmap(context, drawableRes, Bitmap.Config.ARGB_8888);
        this.mode = mode;
    }

    @Override
    public String getFragmentShader() {
        // The overlay's alpha weights the blend: where t.a is 0 the input passes unchanged, where
        // it is 1 the blended colour replaces it, and the input's alpha is kept.
        return HEADER + blendFunction(mode) + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  vec4 t = texture2D(u_Texture1, v_TexCoord);\n"
                + "  gl_FragColor = vec4(mix(c.rgb, blend(c.rgb, t.rgb), t.a), c.a);\n"
                + "}\n";
    }

    @Override
    public void onInputTexture(int texture, FilterNode source, boolean newData) {
        if (overlayTexture == 0) {
            overlayTexture = TextureLoader.load(overlayBitmap);
        }
        draw(texture, overlayTexture);
        emit(this.texture, newData);
    }

    @Override
    public void release() {
        super.release();
        if (overlayTexture != 0) {
            GLES20.glDeleteTextures(1, new int[] {overlayTexture}, 0);
            overlayTexture = 0;
        }
    }
}
