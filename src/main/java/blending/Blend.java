/*
 * Box-blurs the image in a fragment shader: nine samples, one texel apart, are summed and
 * averaged.
 */
package blending;

import gpu.GpuFilter;

/** Blends each pixel with its eight neighbours (a 3x3 box). */
public final class Blend extends GpuFilter {
    @Override
    public String getFragmentShader() {
        // Example: one white pixel on black leaves each pixel of its 3x3 block at 1/9, about 0.11.
        return HEADER + "void main() {\n"
                + "  vec4 s = vec4(0.0);\n"
                + "  for (int x = -1; x <= 1; x++) {\n"
                + "    for (int y = -1; y <= 1; y++) {\n"
                + "      s += texture2D(u_Texture0, v_TexCoord + vec2(float(x), float(y)) * u_TexelSize);\n"
                + "    }\n"
                + "  }\n"
                + "  gl_FragColor = s / 9.0;\n"
                + "}\n";
    }
}
