/*
 * Scales RGB by a factor written into the shader text, so each factor needs its own instance.
 */
package combining;

import gpu.GpuFilter;

/** Multiplies the colour by a factor. */
public final class Multiplier extends GpuFilter {
    public final float factor;

    public Multiplier(float factor) {
        this.factor = factor;
    }

    @Override
    public String getFragmentShader() {
        // Factor 1.5 on a channel of 0.8 gives 1.2, clamped to 1.0; alpha is kept.
        return HEADER + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  gl_FragColor = vec4(clamp(c.rgb * " + factor + ", 0.0, 1.0), c.a);\n"
                + "}\n";
    }
}
