/*
 * Produces a filtered copy of the editor's bitmap on the calling thread, choosing a path by the
 * type's ordinal in apply(). From CARTOON on, select() builds a GpuFilter that render() draws in a
 * short-lived EGL context. Otherwise, from OLD_MAN on, look() recomputes each pixel from a LOOKS
 * row and a TINTS entry. Below that, FiltersNative works on Mat objects cached on the editor.
 * get() keeps one engine per application context, and EditorTask clears busy when a run ends.
 */
package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import albetra.image_editor.filters.model.FilterType;
import albetra.image_editor.nativelib.FiltersNative;
import albetra.image_editor.widget.image_editor.ImageEditor;
import app.filter.preset.FilterPreset;
import app.filters.overlay.TexturedOverlayFilter;

import java.nio.IntBuffer;

import gles.TextureLoader;
import gpu.GpuFilter;
import pipeline.FilterNode;
import render.Viewport;

/**
 * The editor's filter processor: maps a FilterType to its filter and applies it to the editor's
 * image. COLOR_CARTOON..OIL_PAINT go through FiltersNative, OLD_MAN..AUDREY are photo looks
 * computed here, CARTOON..PRINT are GPU graphs drawn off screen with OpenGL ES 2.0.
 */
public final class FilterEngine {
    /**
     * Replaced, not reused, when get() sees a different application context.
     */
    private static FilterEngine instance;

    // Per look: brightness, contrast, saturation, red/green/blue tone, tint strength, vignette.
    private static final float[][] LOOKS = {
            {20, 1.2f, 0.3f, 1.1f, 1f, 0.85f, 0.15f, 0.6f},     // OLD_MAN
            {10, 1.4f, 1.1f, 1.2f, 0.9f, 0.8f, 0f, 0f},         // MARS
            {0, 1.1f, 1.2f, 0.9f, 1.1f, 1.05f, 0.12f, 0f},      // AMAZON
            {15, 0.9f, 1.1f, 1.1f, 1.05f, 0.9f, 0.12f, 0.3f},   // RISE
            {-20, 1.3f, 0.9f, 0.9f, 0.95f, 1.15f, 0f, 0.4f},    // STARLIT
            {25, 0.8f, 0.7f, 1f, 1f, 1.05f, 0.1f, 0f},          // WHISPER
            {0, 1.1f, 1.1f, 0.95f, 1.15f, 0.9f, 0f, 0f},        // LIME
            {0, 1.5f, 1.4f, 1.05f, 1f, 0.95f, 0f, 0.2f},        // STRUCK
            {5, 1.25f, 1.25f, 0.95f, 1.02f, 1.1f, 0.08f, 0f},   // CLARENDON
            {10, 1.1f, 0.9f, 1.05f, 1.1f, 0.9f, 0f, 0.2f},      // HAAN
            {30, 1f, 1f, 0.9f, 0.95f, 1.2f, 0f, 0f},            // BLUE_MESS
            {0, 1f, 0f, 1f, 1f, 1f, 0f, 0f},                    // ADELE
            {20, 1.3f, 0f, 1f, 1f, 1f, 0f, 0f},                 // CRUZ
            {35, 1.7f, 0f, 1f, 1f, 1f, 0f, 0.3f},               // METROPOLIS
            {0, 1.2f, 0.8f, 1.2f, 0.95f, 0.95f, 0.08f, 0.2f},   // AUDREY
    };
    /**
     * The tint of each look as 0xRRGGBB, in LOOKS order; look() mixes it in by the row's tint
     * strength, so an entry whose strength is 0 has no effect.
     */
    private static final int[] TINTS = {0x8b5a2b, 0, 0x008080, 0xffd27f, 0, 0xffffff, 0, 0, 0x7fbbe3, 0, 0, 0, 0, 0, 0xff0000};

    public final Context context;
    /** The GPU filter of the selected type, kept so its settings survive re-runs. */
    public GpuFilter filter;
    public boolean sketchFlip;
    /**
     * EditorTask clears this in a finally block, so it drops even when a run throws.
     */
    public volatile boolean busy;

    private FilterEngine(Context context) {
        this.context = context;
    }

    public static synchronized FilterEngine get(Context context) {
        // Using the application context keeps an Activity that is passed in from being held by the
        // static instance.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FilterEngine(app);
        }
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Makes the selected type's GPU filter (or drops it for the other families). */
    private void select(FilterType type) {
        // An unchanged type returns early, which skips both release and applyDefaults.
        if (filter != null && type != null && filter.getType() == type) {
            return;
        }
        if (filter != null) {
            filter.release();
        }
        // Null and every type before CARTOON leave no GPU filter, which sends apply() to the look
        // or native path.
        filter = type == null || type.ordinal() < FilterType.CARTOON.ordinal() ? null : create(type);
        if (filter != null) {
            filter.applyDefaults();
        }
    }

    private GpuFilter create(FilterType type) {
        switch (type) {
            case CARTOON: return new FilterPreset(type, 0);
            case COLORBRIGHT: return new FilterPreset(type, 1);
            case ELEGANT: return new FilterPreset(type, 2);
            case CIRCUIT: return new FilterPreset(type, 4);
            case OUTLINE: return new FilterPreset(type, 5);
            case BOOK: return new FilterPreset(type, context, 3);
            case WAVE: return new FilterPreset(type, context, 4);
            case LUCID: return new FilterPreset(type, context, 5);
            case FELTPEN: return new FilterPreset(type, context, 6);
            case CMARKER: return new FilterPreset(type, context, 7);
            // Any type from CARTOON on that has no case above, such as PRINT, gets a
            // TexturedOverlayFilter.
            default: return new TexturedOverlayFilter(context);
        }
    }

    /** Applies a filter (null: none) to editor.bitmap on the calling (filter) thread. */
    public Bitmap apply(ImageEditor editor, FilterType type) {
        Bitmap source = editor.bitmap;
        select(type);
        // No filter returns the editor's bitmap itself, not a copy.
        if (type == null) {
            return source;
        }
        if (filter != null) {
            return render(filter, source);
        }
        // OLD_MAN maps to LOOKS row 0, and AUDREY, the last look, maps to row 14.
        if (type.ordinal() >= FilterType.OLD_MAN.ordinal()) {
            return look(type.ordinal() - FilterType.OLD_MAN.ordinal(), source);
        }
        // The native Mats are made on the first native run and reused by later runs on this
        // editor.
        if (editor.sourceMat == null) {
            editor.sourceMat = new FiltersNative.Mat(source);
            editor.resultMat = new FiltersNative.Mat(source.getWidth(), source.getHeight());
        }
        FiltersNative.Mat src = editor.sourceMat;
        FiltersNative.Mat dst = editor.resultMat;
        switch (type) {
            case COLOR_CARTOON: FiltersNative.colorCartoon(src, dst); break;
            case GRAY_CARTOON: FiltersNative.grayCartoon(src, dst); break;
            case PENCIL_SKETCH: FiltersNative.pencilSketch(src, dst); break;
            case COLOR_SKETCH: FiltersNative.colorSketch(src, dst); break;
            case PIXEL_ART: FiltersNative.pixelArt(src, dst); break;
            default: FiltersNative.oilPaint(src, dst); break;
        }
        return dst.toBitmap();
    }

    private static Bitmap look(int index, Bitmap source) {
        float[] p = LOOKS[index];
        int tint = TINTS[index];
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] rgb = new float[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // dx and dy place the pixel from -1 to about 1 across the image, with 0 at the
                // centre.
                float dx = 2f * x / w - 1f, dy = 2f * y / h - 1f;
                // Vignette: 1 at the centre and 1 - p[7] in the corners, where dx² + dy² reaches
                // 2; for OLD_MAN (0.6) a corner keeps 0.4 of its value.
                float shade = 1f - p[7] * (dx * dx + dy * dy) / 2f;
                for (int c = 0; c < 3; c++) {
                    // c = 0, 1 and 2 take red, green and blue from bits 16, 8 and 0; contrast
                    // scales around 128, then brightness is added. For an OLD_MAN red of 200: (200
                    // - 128) x 1.2 + 128 + 20 = 234.4.
                    rgb[c] = (((pixels[i] >> (16 - 8 * c)) & 255) - 128) * p[1] + 128 + p[0];
                }
                // Luma with the Rec. 601 weights, the grey that saturation pulls toward.
                float lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
                int out = pixels[i] & 0xff000000;
                for (int c = 0; c < 3; c++) {
                    // Saturation 0 (ADELE, CRUZ, METROPOLIS) collapses every channel to lum,
                    // giving grey before the per-channel tone multiplies it.
                    float v = (lum + (rgb[c] - lum) * p[2]) * p[3 + c];
                    // Blends toward the tint's channel by p[6], then darkens by the vignette.
                    v = (v * (1f - p[6]) + ((tint >> (16 - 8 * c)) & 255) * p[6]) * shade;
                    // Rounding and clamping to 0..255 keep an out-of-range value from spilling
                    // into another channel's bits.
                    out |= Math.max(0, Math.min(255, Math.round(v))) << (16 - 8 * c);
                }
                pixels[i] = out;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Draws the filter over the bitmap in an off-screen EGL context and reads the result back. */
    private static Bitmap render(GpuFilter filter, Bitmap source) {
        final int w = source.getWidth(), h = source.getHeight();
        // The pbuffer is 1x1 because it only gives the context a current surface; the output size
        // comes from the Viewport and the w x h read.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE}, 0, configs, 0, 1, version, 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        final IntBuffer rgba = IntBuffer.allocate(w * h);
        // Once joined to the filter, this node copies the w x h framebuffer bound at the moment it
        // is handed a texture into rgba.
        FilterNode output = new FilterNode() {
            @Override
            public void onInputTexture(int texture, FilterNode source, boolean newData) {
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
            }
        };
        int texture = TextureLoader.load(source);
        try {
            filter.join(output);
            filter.setViewport(new Viewport(w, h));
            // Handing in the source texture runs the draw; rgba holds the result once this
            // returns.
            filter.onInputTexture(texture, new FilterNode(), true);
        } finally {
            // This cleanup runs even if drawing throws: output is detached so the kept filter
            // doesn't hold it, then the texture and EGL objects are freed, with the context
            // unbound before it is destroyed.
            filter.targets.remove(output);
            filter.release();
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
        // GL gives R, G, B, A bytes: as little-endian ints that is ABGR, turned here into ARGB.
        int[] pixels = rgba.array();
        // Example: the hex bytes R 11, G 22, B 33, A 44 read as 0x44332211; swapping the low and
        // third bytes gives 0x44112233, the ARGB form that setPixels takes.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
