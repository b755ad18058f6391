/*
 * Writes degree and bend into the shader source as constants, so each instance has one fixed
 * curve, clamped to 0-1.
 */
package app.holder;

import gpu.GpuFilter;

/** Tone curve y = x + bend * x * (1 - x)^(degree - 1) on each channel. */
public final class CurveAdjust extends GpuFilter {
    public final int degree;
    public final float bend;

    public CurveAdjust(int degree, float bend) {
        this.degree = degree;
        this.bend = bend;
    }

    @Override
    public String getFragmentShader() {
        // With degree 2 and bend 0.5, a channel at 0.5 becomes 0.5 + 0.5 * 0.5 * 0.5 = 0.625.
        return HEADER + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  vec3 y = c.rgb + " + bend + " * c.rgb * pow(1.0 - c.rgb, vec3(" + (degree - 1) + ".0));\n"
                + "  gl_FragColor = vec4(clamp(y, 0.0, 1.0), c.a);\n"
                + "}\n";
    }
}
