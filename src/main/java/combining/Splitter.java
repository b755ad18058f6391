/*
 * Blurs along one axis with five weighted samples, their offsets scaled by 2 texels along that
 * axis.
 */
package combining;

import gpu.GpuFilter;

/** One pass of a separable Gaussian blur: axis 0 horizontal, 1 vertical. */
public final class Splitter extends GpuFilter {
    public final int axis;

    public Splitter(int axis) {
        this.axis = axis;
    }

    @Override
    public String getFragmentShader() {
        String direction = axis == 0 ? "vec2(2.0, 0.0)" : "vec2(0.0, 2.0)";
        // The weights add up to 0.227027 + 2 x 0.316216 + 2 x 0.070270, about 1.0, so overall
        // brightness is kept; the outer samples reach about 6.5 texels either side.
        return HEADER + "void main() {\n"
                + "  vec2 d = u_TexelSize * " + direction + ";\n"
                + "  vec4 s = texture2D(u_Texture0, v_TexCoord) * 0.227027;\n"
                + "  s += (texture2D(u_Texture0, v_TexCoord + d * 1.384615) + texture2D(u_Texture0, v_TexCoord - d * 1.384615)) * 0.316216;\n"
                + "  s += (texture2D(u_Texture0, v_TexCoord + d * 3.230769) + texture2D(u_Texture0, v_TexCoord - d * 3.230769)) * 0.070270;\n"
                + "  gl_FragColor = s;\n"
                + "}\n";
    }
}
