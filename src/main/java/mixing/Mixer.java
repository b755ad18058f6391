package mixing;

import gpu.GpuFilter;

/** Blends the image with itself in a blend mode (GpuFilter.blendFunction); mode 0 passes it on. */
public final class Mixer extends GpuFilter {
    public final int mode;

    public Mixer(int mode) {
        this.mode = mode;
    }

    @Override
    public String getFragmentShader() {
        return HEADER + blendFunction(mode) + "void main() {\n"
                + "  vec4 c = texture2D(u_Texture0, v_TexCoord);\n"
                + "  gl_FragColor = vec4(blend(c.rgb, c.rgb), c.a);\n"
                + "}\n";
    }
}
