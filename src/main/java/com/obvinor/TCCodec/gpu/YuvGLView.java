/*
 * Shows a picture by sampling three planes already bound to texture units 1 to 3 and converting
 * them to RGB on a quad that fills the view. The renderer builds its program in onSurfaceCreated
 * and draws on each requested render. The two state flags and the listener are shared between the
 * UI thread, which sees the surface go away, and the GL thread, which creates and draws.
 */
package com.obvinor.TCCodec.gpu;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the Y, U and V planes that the native VP8 decoder leaves in texture units 1, 2 and 3
 * (Vp8Decoder2.drain) as one RGB picture filling the view. Renders only on request.
 */
public class YuvGLView extends GLSurfaceView {

    /**
     * Callbacks for a listener. Created and changed come from the renderer on the GL thread;
     * destroyed is queued onto that thread from surfaceDestroyed.
     */
    public interface RendererSurfaceListener {
        void onSurfaceCreated();

        void onSurfaceChanged();

        void onSurfaceDestroyed();
    }

    private static final String VERTEX_SHADER =
            "attribute vec4 attrPos;\n"
            + "attribute vec2 attrUV;\n"
            + "varying vec2 vUV;\n"
            + "void main() {\n"
            + "  gl_Position = attrPos;\n"
            + "  vUV = attrUV;\n"
            + "}\n";

    /**
     * Full-range BT.601 YUV to RGB. U and V are centred by subtracting 0.5, so a pixel with y at
     * 0.5 and both chroma samples at 0.5 comes out as grey (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vUV;\n"
            + "uniform sampler2D texY;\n"
            + "uniform sampler2D texU;\n"
            + "uniform sampler2D texV;\n"
            + "void main() {\n"
            + "  float y = texture2D(texY, vUV).r;\n"
            + "  float u = texture2D(texU, vUV).r - 0.5;\n"
            + "  float v = texture2D(texV, vUV).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs with those corners with v flipped, so bottom-left samples (0,1) and texture row 0
     * lands at the top of the view.
     */
    private static final float[] UVS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Volatile because the UI thread writes these in surfaceDestroyed while the GL thread writes
     * and reads them in the renderer.
     */
    private volatile RendererSurfaceListener surfaceListener;
    private volatile boolean surfaceCreated = false;
    /**
     * Starts true so the view reports destroyed until the first onSurfaceCreated.
     */
    private volatile boolean surfaceDestroyed = true;

    public YuvGLView(Context context) {
        this(context, null);
    }

    public YuvGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView needs the client version set before setRenderer, and setRenderMode only
        // works once a renderer is set. These three calls must keep this order.
        setEGLContextClientVersion(2);
        setRenderer(new YuvRenderer());
        // Draws only on requestRender or a surface change, not in a continuous loop.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSurfaceListener(RendererSurfaceListener listener) {
        surfaceListener = listener;
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    public boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flags flip at once on the UI thread, so isSurfaceCreated turns false before the GL
        // thread has handled the loss.
        surfaceCreated = false;
        surfaceDestroyed = true;
        // The listener runs on the GL thread, before the context goes away.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                RendererSurfaceListener listener = surfaceListener;
                if (listener != null) listener.onSurfaceDestroyed();
            }
        });
        super.surfaceDestroyed(holder);
    }

    /**
     * Direct, native-order buffer at four bytes a float, rewound to 0 so GL reads from the first
     * value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Returns the new shader handle with no compile status read.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private class YuvRenderer implements Renderer {
        /**
         * Both buffers are built once per renderer and reused for every frame.
         */
        private final FloatBuffer positions = floatBuffer(POSITIONS);
        private final FloatBuffer uvs = floatBuffer(UVS);
        private int program = 0;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // onSurfaceCreated runs again whenever GLSurfaceView makes a new EGL context, so the
            // program is rebuilt here each time rather than kept across contexts.
            program = GLES20.glCreateProgram();
            int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            // Set after the link call, so isSurfaceCreated turns true only once the program calls
            // have run.
            surfaceCreated = true;
            surfaceDestroyed = false;
            RendererSurfaceListener listener = surfaceListener;
            if (listener != null) listener.onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The quad spans the whole viewport, so the picture is stretched to the view's width
            // and height whatever its own aspect.
            GLES20.glViewport(0, 0, width, height);
            RendererSurfaceListener listener = surfaceListener;
            if (listener != null) listener.onSurfaceChanged();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            // Samplers point at units 1, 2 and 3, where the Y, U and V planes must already be
            // bound; unit 0 is not read.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texY"), 1);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texU"), 2);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texV"), 3);
            // Attribute locations are looked up on every frame rather than cached.
            int pos = GLES20.glGetAttribLocation(program, "attrPos");
            int uv = GLES20.glGetAttribLocation(program, "attrUV");
            GLES20.glEnableVertexAttribArray(pos);
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(uv);
            GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 0, uvs);
            // Four strip vertices make two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // The arrays are disabled after the draw so they stay off for any other GL code on
            // this context.
            GLES20.glDisableVertexAttribArray(pos);
            GLES20.glDisableVertexAttribArray(uv);
        }
    }
}
