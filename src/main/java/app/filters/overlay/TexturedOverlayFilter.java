/*
 * Blends a tiled overlay bitmap with the incoming image on the GPU. The constructor loads the
 * bitmap, and onInputTexture uploads it once as a texture. It also puts the source in input slot 0
 * and this filter in slot 1. The fragment shader reads both slots, and release deletes the
 * uploaded texture.
 */
package app.filters.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import albetra.image_editor.filters.model.FilterType;

import gles.GlFilter;
import gles.TextureLoader;
import app.holder.TaggedHolder;
import pipeline.FilterNode;
import render.Viewport;

public final class TexturedOverlayFilter extends GlFilter {
  /**
   * GL texture name for the overlay; 0 means it is not uploaded yet, which onInputTexture checks
   * and release restores.
   */
  public int textureId;
  public final float scaling;
  public final Bitmap overlayBitmap;

  public TexturedOverlayFilter(Context context) {
    super();
    // RGB_565 has no alpha channel, so the overlay is always fully opaque.
    overlayBitmap = TaggedHolder.getInstance().loadCachedBitmap(context, 2131165769, Bitmap.Config.RGB_565);
    scaling = 1f;
  }

  @Override
  public final void onInit() {}

  @Override
  public final void onInputTexture(int texture, FilterNode source, boolean newData) {
    // Slot 0 must hold the incoming source and slot 1 this filter; clearing first stops stale or
    // duplicate entries when the source changes.
    if ((inputs.size() < 2) || !source.equals(inputs.get(0))) {
      inputs.clear();
      setInput(source, 0);
      setInput(this, 1);
    }

    // The upload happens on the first call, and again after release has reset the id to 0.
    if (this.textureId == 0) {
      this.textureId = TextureLoader.load(overlayBitmap);
    }

    // The overlay texture is handed on before the source texture, each paired with the node it
    // belongs to.
    super.onInputTexture(this.textureId, this, newData);
    super.onInputTexture(texture, source, newData);
  }

  @Override
  public final void onViewportChanged(final Viewport viewport) {}

  // Tiles the overlay texture and shifts it by the luminance of the input image.
  @Override
  public final String getFragmentShader() {
    // With scaling 1, mod(v_TexCoord, 1.0) * 0.5 maps coordinates into 0 to 0.5, so only the first
    // half of each overlay axis is sampled. Adding gray - 0.5 brightens or darkens the overlay by
    // the input's luminance: gray 0.8 adds 0.3 to every channel, and gray 0.5 leaves it unchanged.
    return "precision highp float;\n" +
      "uniform sampler2D u_Texture0;\n"  +
      "uniform sampler2D u_Texture1;\n"  +
      "varying vec2 v_TexCoord;\n" +
      "const float scaling =" + scaling + ";\n" +

      "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
      "void main()\n" +
      "{\n" +

      "vec3 color;\n" +
      "vec3 sample4 = texture2D(u_Texture0, vec2(v_TexCoord.x, v_TexCoord.y)).rgb;\n" +
      "float gray = dot(sample4, W);\n" +
      "float scaling =" + scaling + ";\n" +
      "vec2 modi = mod(vec2(v_TexCoord.x, v_TexCoord.y), vec2(1.0/scaling))*scaling/2.0;\n" +
      "color= texture2D(u_Texture1, modi).rgb;\n" +
      "  vec3 br = vec3(gray-0.5);\n" +
      "  color = color + br;\n" +
      "gl_FragColor = vec4(color, 1.0);\n"
      + "}\n";
  }

  @Override
  public final void release() {
    super.release();
    // The check skips deletion when nothing was uploaded or release already ran; zeroing lets a
    // later onInputTexture upload the bitmap again.
    if (textureId != 0) {
      GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
      textureId = 0;
    }
  }

  @Override
  public final FilterType getType() {
    return null;
  }
}
