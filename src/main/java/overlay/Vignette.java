package overlay;

import gpu.GpuFilter;

/**
 * Darkens (mode 1) or whitens (mode 0) the image outside a radius, in percent of the half
 * width (corners are at about 141), fading over 1 / softness percent.
 */
public final class Vignette extends GpuFilter {
    public final float radius;
    public final float softness;
    public final int mode;

    public Vignette(float radius, float softness, int mode) {
        this.radius = radius;
        this.softness = softness;
        this.mode = mode;
    }

    @Override
    public String getFragmentShader() {
        return HEADER + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  float d = distance(v_TexCoord, vec2(0.5)) * 200.0;\n"
                + "  float f = clamp((" + radius + " - d) * " + softness + ", 0.0, 1.0);\n"
                + "  gl_FragColor = vec4(mix(vec3(" + (mode == 1 ? "0.0" : "1.0") + "), c.rgb, f), c.a);\n"
                + "}\n";
    }
}
