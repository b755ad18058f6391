/*
 * A GPU colour filter. The sliders store raw 0-20 values, and onDraw turns each into a multiplier
 * where 10 means 1.0, with scale and gain applied on top. The shader then stretches contrast about
 * mid-grey, applies brightness with the offset, and mixes toward grey for saturation.
 */
package app.holder;

import gpu.GpuFilter;

/**
 * Contrast, brightness and saturation on the 0-20 slider scale, 10 neutral, on top of a base
 * contrast scale, brightness gain and offset. Mode 0 keeps colour; any other mode outputs grey.
 */
public final class ColorAdjust extends GpuFilter {
    public final int mode;
    public float scale = 1f;
    public float gain = 1f;
    public float offset = 0f;
    private float contrast = 10f;
    private float brightness = 10f;
    private float saturation = 10f;

    public ColorAdjust(int mode) {
        this.mode = mode;
    }

    /**
     * Unknown names are ignored, and getValue returns 0 for them.
     */
    public void setParameter(String name, float value) {
        if (name.equals("CONTRAST")) {
            contrast = value;
        } else if (name.equals("BRIGHTNESS")) {
            brightness = value;
        } else if (name.equals("SATURATION")) {
            saturation = value;
        }
    }

    @Override
    public float getValue(String name) {
        return name.equals("CONTRAST") ? contrast : name.equals("BRIGHTNESS") ? brightness : name.equals("SATURATION") ? saturation : 0f;
    }

    @Override
    public String getFragmentShader() {
        // The mode is written into the shader text, so grey output uses a fixed saturation of 0
        // whatever the slider holds.
        return HEADER + "uniform float u_Contrast;\n"
                + "uniform float u_Brightness;\n"
                + "uniform float u_Saturation;\n"
                + "uniform float u_Offset;\n"
                + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  vec3 v = (c.rgb - 0.5) * u_Contrast + 0.5;\n"
                + "  v = v * u_Brightness + u_Offset;\n"
                + "  v = mix(vec3(dot(v, W)), v, " + (mode == 0 ? "u_Saturation" : "0.0") + ");\n"
                + "  gl_FragColor = vec4(clamp(v, 0.0, 1.0), c.a);\n"
                + "}\n";
    }

    @Override
    protected void onDraw() {
        // With scale 1.2 and slider 15, contrast is 1.2 * 15 / 10 = 1.8; slider 0 flattens every
        // channel to 0.5.
        uniform("u_Contrast", scale * contrast / 10f);
        uniform("u_Brightness", gain * brightness / 10f);
        uniform("u_Saturation", saturation / 10f);
        uniform("u_Offset", offset);
    }
}
