/*
 * The shader is HEADER, then the blend code for mode, then a main that samples both textures at
 * v_TexCoord, passes their RGB to blend and keeps texture 0's alpha.
 */
package selection;

import gles.GlFilter;

/** Blends slot 1 over slot 0 in a blend mode (GpuFilter.blendFunction). */
public final class Selector extends GlFilter {
    public final int mode;

    public Selector(int mode) {
        this.mode = mode;
    }

    @Override
    public String getFragmentShader() {
        return HEADER + blendFunction(mode) + "void main() {\n"
                + "  vec4 a = texture2D(u_Texture0, v_TexCoord);\n"
                + "  vec4 b = texture2D(u_Texture1, v_TexCoord);\n"
                + "  gl_FragColor = vec4(blend(a.rgb, b.rgb), a.a);\n"
                + "}\n";
    }
}
