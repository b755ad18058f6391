/*
 * Builds Mat buffers from Bitmaps and runs the effects on them. Each effect reads src.pixels row
 * by row, using src's width as the stride, and writes the same indices of dst, so dst must be the
 * size of src; toBitmap turns the result back into a Bitmap. The private helpers feed the effects:
 * luminance and blur, then quantize to cut the channel levels, then rgb to pack opaque output. The
 * static sketchFlip flag, set through setSketchFlip, is read by every later sketch call.
 */
package albetra.image_editor.nativelib;

import android.graphics.Bitmap;

/**
 * The editor's image-effect library (cartoon, sketch, pixel art, oil paint). Its native code is
 * not in the repository; these effects are computed here in Java on the pixels of a Mat.
 */
public final class FiltersNative {
    private static boolean sketchFlip;

    private FiltersNative() {
    }

    /** An ARGB image buffer of the library. */
    public static final class Mat {
        public final int width;
        public final int height;
        /**
         * Row-major ARGB: the pixel at (x, y) is pixels[y * width + x]. The field is not final so
         * that release can drop it.
         */
        public int[] pixels;

        public Mat(Bitmap bitmap) {
            this(bitmap.getWidth(), bitmap.getHeight());
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        public Mat(int width, int height) {
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
        }

        public Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        public void release() {
            pixels = null;
        }
    }

    /** With the flag set, the sketches come out inverted: light lines on a dark ground. */
    public static void setSketchFlip(boolean flip) {
        sketchFlip = flip;
    }

    public static void colorCartoon(Mat src, Mat dst) {
        cartoon(src, dst, false);
    }

    public static void grayCartoon(Mat src, Mat dst) {
        cartoon(src, dst, true);
    }

    public static void pencilSketch(Mat src, Mat dst) {
        sketch(src, dst, false);
    }

    public static void colorSketch(Mat src, Mat dst) {
        sketch(src, dst, true);
    }

    /** Averages blocks of about 1/64 of the longer side and reduces each channel to 8 levels. */
    public static void pixelArt(Mat src, Mat dst) {
        int w = src.width, h = src.height;
        // Example: a 1000x800 image gives 1000 / 64 = 15 pixel blocks; a 100x50 one gives 1, which
        // is raised to the minimum of 2.
        int block = Math.max(2, Math.max(w, h) / 64);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int r = 0, g = 0, b = 0, n = 0;
                // Blocks at the right and bottom edges are cut off by the image size, so n counts
                // only the pixels they hold, and it is at least 1.
                for (int y = by; y < Math.min(h, by + block); y++) {
                    for (int x = bx; x < Math.min(w, bx + block); x++) {
                        int p = src.pixels[y * w + x];
                        r += (p >> 16) & 255;
                        g += (p >> 8) & 255;
                        b += p & 255;
                        n++;
                    }
                }
                // Takes the integer mean of each channel, then quantizes with step 32: a mean of
                // 100 becomes 3 * 32 + 16 = 112.
                int color = rgb(quantize(r / n, 8), quantize(g / n, 8), quantize(b / n, 8));
                for (int y = by; y < Math.min(h, by + block); y++) {
                    for (int x = bx; x < Math.min(w, bx + block); x++) {
                        dst.pixels[y * w + x] = color;
                    }
                }
            }
        }
    }

    /** Each pixel takes the mean colour of the most common of 20 intensity bins around it. */
    public static void oilPaint(Mat src, Mat dst) {
        // The window is 7x7 (radius 3) around each pixel, clipped at the borders.
        int w = src.width, h = src.height, radius = 3, levels = 20;
        int[] lum = luminance(src);
        int[] count = new int[levels];
        int[] sumR = new int[levels], sumG = new int[levels], sumB = new int[levels];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sumR, 0);
                java.util.Arrays.fill(sumG, 0);
                java.util.Arrays.fill(sumB, 0);
                int best = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int i = yy * w + xx;
                        // Maps luminance 0-255 onto bins 0-19: 255 * 19 / 255 = 19, and 128 * 19 /
                        // 255 = 9.
                        int bin = lum[i] * (levels - 1) / 255;
                        int p = src.pixels[i];
                        count[bin]++;
                        sumR[bin] += (p >> 16) & 255;
                        sumG[bin] += (p >> 8) & 255;
                        sumB[bin] += p & 255;
                        // The window holds at least one pixel, and best only moves to a bin with a
                        // higher count, so best ends with a non-zero count and the divisions below
                        // are defined. On a tie, the bin that got there first wins.
                        if (count[bin] > count[best]) {
                            best = bin;
                        }
                    }
                }
                dst.pixels[y * w + x] = rgb(sumR[best] / count[best], sumG[best] / count[best], sumB[best] / count[best]);
            }
        }
    }

    /** Smoothed colours reduced to 6 levels, with dark lines where the smoothed image has edges. */
    private static void cartoon(Mat src, Mat dst, boolean gray) {
        int w = src.width, h = src.height;
        int[][] channels = new int[3][w * h];
        for (int i = 0; i < w * h; i++) {
            int p = src.pixels[i];
            channels[0][i] = (p >> 16) & 255;
            channels[1][i] = (p >> 8) & 255;
            channels[2][i] = p & 255;
        }
        for (int c = 0; c < 3; c++) {
            channels[c] = blur(channels[c], w, h, 2);
        }
        int[] lum = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            lum[i] = (channels[0][i] * 299 + channels[1][i] * 587 + channels[2][i] * 114) / 1000;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // Central differences of the smoothed luminance; at the borders the clamped index
                // makes them one-sided.
                int gx = lum[y * w + Math.min(w - 1, x + 1)] - lum[y * w + Math.max(0, x - 1)];
                int gy = lum[Math.min(h - 1, y + 1) * w + x] - lum[Math.max(0, y - 1) * w + x];
                // The squared gradient is tested against 24 squared (576): gx 20 and gy 16 give
                // 400 + 256 = 656, so that pixel turns black.
                if (gx * gx + gy * gy > 24 * 24) {
                    dst.pixels[i] = 0xff000000;
                } else if (gray) {
                    int v = quantize(lum[i], 6);
                    dst.pixels[i] = rgb(v, v, v);
                } else {
                    dst.pixels[i] = rgb(quantize(channels[0][i], 6), quantize(channels[1][i], 6), quantize(channels[2][i], 6));
                }
            }
        }
    }

    /** Colour dodge of the grey image by its blurred negative: lines on white paper. */
    private static void sketch(Mat src, Mat dst, boolean color) {
        int w = src.width, h = src.height;
        int[] lum = luminance(src);
        int[] negative = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            negative[i] = 255 - lum[i];
        }
        // The blur grows with the image: a longer side of 1000 gives radius 1000 / 100 + 2 = 12.
        negative = blur(negative, w, h, Math.max(w, h) / 100 + 2);
        for (int i = 0; i < w * h; i++) {
            // Colour dodge: lum 100 under a blurred negative of 120 gives 100 * 255 / 135 = 188,
            // while a negative of 155 or more reaches 255. A negative of exactly 255 is taken as
            // white, to avoid dividing by zero.
            int v = negative[i] == 255 ? 255 : Math.min(255, lum[i] * 255 / (255 - negative[i]));
            if (sketchFlip) {
                v = 255 - v;
            }
            if (color) {
                int p = src.pixels[i];
                // Keeps the source hue and darkens each channel by v / 255: a channel of 200 at v
                // 128 becomes 100.
                dst.pixels[i] = rgb(((p >> 16) & 255) * v / 255, ((p >> 8) & 255) * v / 255, (p & 255) * v / 255);
            } else {
                dst.pixels[i] = rgb(v, v, v);
            }
        }
    }

    private static int[] luminance(Mat src) {
        int[] lum = new int[src.width * src.height];
        for (int i = 0; i < lum.length; i++) {
            int p = src.pixels[i];
            lum[i] = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
        }
        return lum;
    }

    /** Box blur of one channel, horizontal then vertical, with clamped edges. */
    private static int[] blur(int[] in, int w, int h, int radius) {
        int[] tmp = new int[w * h];
        int[] out = new int[w * h];
        int size = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Clamping repeats the edge pixel for offsets outside the row, so every pixel
                    // divides by the full size.
                    sum += in[y * w + Math.min(w - 1, Math.max(0, x + k))];
                }
                tmp[y * w + x] = sum / size;
            }
        }
        // The vertical pass reads the horizontal result, so together the two passes average a
        // size-by-size square; the input array is left unchanged.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -radius; k <= radius; k++) {
                    sum += tmp[Math.min(h - 1, Math.max(0, y + k)) * w + x];
                }
                out[y * w + x] = sum / size;
            }
        }
        return out;
    }

    private static int quantize(int value, int levels) {
        // Maps the value to the middle of its step. With 6 levels the step is 42, so 255 would
        // become 273; the result is therefore capped at 255.
        int step = 256 / levels;
        return Math.min(255, value / step * step + step / 2);
    }

    private static int rgb(int r, int g, int b) {
        // Alpha is always 0xff and the channels are not masked, so callers must pass values in
        // 0-255.
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
