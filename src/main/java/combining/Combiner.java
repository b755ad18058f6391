/*
 * Cross-fades two input textures; amount is uploaded as a uniform on each draw, so a change shows
 * on the next one.
 */
package combining;

import gles.GlFilter;

/** Mixes slot 1 into slot 0 by amount on the 0-20 slider scale (0 keeps slot 0). */
public final class Combiner extends GlFilter {
    public float amount = 10f;

    @Override
    public String getFragmentShader() {
        // The default of 10 gives an even mix; 20 or more shows only slot 1.
        return HEADER + "uniform float u_Amount;\n"
                + "void main() {\n"
                + "  vec4 a = texture2D(u_Texture0, v_TexCoord);\n"
                + "  vec4 b = texture2D(u_Texture1, v_TexCoord);\n"
                + "  gl_FragColor = mix(a, b, clamp(u_Amount / 20.0, 0.0, 1.0));\n"
                + "}\n";
    }

    @Override
    protected void onDraw() {
        uniform("u_Amount", amount);
    }
}
