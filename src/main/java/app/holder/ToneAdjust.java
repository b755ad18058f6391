package app.holder;

import gpu.GpuFilter;

/**
 * Levels: quantizes tones into bands with soft edges. Mode 0 works per channel, 1 on the
 * luminance keeping the colour, 3 on the luminance giving grey.
 */
public final class ToneAdjust extends GpuFilter {
    public final float levels;
    public final float softness;
    public final int mode;

    public ToneAdjust(float levels, float softness) {
        this(levels, softness, 0);
    }

    public ToneAdjust(float levels, float softness, int mode) {
        this.levels = levels;
        this.softness = Math.max(softness, 0.001f);
        this.mode = mode;
    }

    @Override
    public String getFragmentShader() {
        return HEADER + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  vec3 v = " + (mode == 0 ? "c.rgb" : "vec3(dot(c.rgb, W))") + ";\n"
                + "  vec3 x = v * " + levels + ";\n"
                + "  vec3 q = (floor(x) + smoothstep(0.5 - " + softness + ", 0.5 + " + softness + ", fract(x))) / " + levels + ";\n"
                + "  gl_FragColor = vec4(clamp(" + (mode == 1 ? "c.rgb * q / max(v, vec3(0.001))" : "q") + ", 0.0, 1.0), c.a);\n"
                + "}\n";
    }
}
