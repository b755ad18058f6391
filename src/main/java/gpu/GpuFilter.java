package gpu;

import android.opengl.GLES20;

import albetra.image_editor.filters.model.FilterType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import pipeline.FilterNode;
import render.Viewport;

/**
 * A GL ES 2.0 program node: draws its fragment shader over its input textures into its own
 * frame buffer, then hands that texture to its targets. The base shader passes the image through.
 * A filter the editor selects (FilterEngine.filter) is one of these; the parameter members are
 * what the filter settings sliders reach.
 */
public class GpuFilter extends FilterNode {
    static final String VERTEX_SHADER = "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_Position;\n"
            + "  v_TexCoord = a_TexCoord;\n"
            + "}\n";
    /** Uniforms and constants every fragment shader of the nodes starts with. */
    public static final String HEADER = "precision mediump float;\n"
            + "uniform sampler2D u_Texture0;\n"
            + "uniform sampler2D u_Texture1;\n"
            + "uniform vec2 u_TexelSize;\n"
            + "varying vec2 v_TexCoord;\n"
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n";
    // x, y, s, t of a full-screen strip; texture row 0 (the bitmap's top row) lands on GL row 0,
    // so every pass and the final read-back keep the bitmap's row order.
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[] {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f});

    public ArrayList<String> parameterNames = new ArrayList<>();
    public Viewport viewport;
    protected int program;
    protected int frameBuffer;
    protected int texture;

    /**
     * GLSL of blend(a, b) for a blend mode: 0 normal, 1 multiply, 2 screen, 3 overlay, 4 soft
     * light, 5 darken, 6 lighten, 7 hard light.
     */
    public static String blendFunction(int mode) {
        String body;
        switch (mode) {
            case 1: body = "a * b"; break;
            case 2: body = "1.0 - (1.0 - a) * (1.0 - b)"; break;
            case 3: body = "mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, a))"; break;
            case 4: body = "(1.0 - 2.0 * b) * a * a + 2.0 * b * a"; break;
            case 5: body = "min(a, b)"; break;
            case 6: body = "max(a, b)"; break;
            case 7: body = "mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, b))"; break;
            default: body = "b"; break;
        }
        return "vec3 blend(vec3 a, vec3 b) {\n  return clamp(" + body + ", 0.0, 1.0);\n}\n";
    }

    public String getFragmentShader() {
        return HEADER + "void main() {\n  gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n}\n";
    }

    /** Called once the program is linked. */
    public void onInit() {
    }

    public void onViewportChanged(Viewport viewport) {
    }

    /** Sets this node's own uniforms before a draw. */
    protected void onDraw() {
    }

    public FilterType getType() {
        return null;
    }

    public void setValue(String name, float value) {
    }

    public float getValue(String name) {
        return 0f;
    }

    public void applyDefaults() {
    }

    @Override
    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
        onViewportChanged(viewport);
    }

    @Override
    public void onInputTexture(int texture, FilterNode source, boolean newData) {
        draw(texture);
        emit(this.texture, newData);
    }

    /** Draws into this node's frame buffer with textures bound as u_Texture0, u_Texture1. */
    protected final void draw(int... textures) {
        if (program == 0) {
            program = link(VERTEX_SHADER, getFragmentShader());
            onInit();
        }
        int width = viewport.width;
        int height = viewport.height;
        int[] ids = new int[1];
        if (frameBuffer == 0) {
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        }
        // The frame buffer stays bound after the draw, so the engine reads the last one back.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture" + i), i);
        }
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "u_TexelSize"), 1f / width, 1f / height);
        onDraw();
        int position = GLES20.glGetAttribLocation(program, "a_Position");
        int texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");
        QUAD.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(position);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected final void uniform(String name, float value) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    private static int link(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("GL program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("GL shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    @Override
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
            frameBuffer = 0;
            texture = 0;
        }
    }
}
