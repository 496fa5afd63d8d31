/*
 * Shows the preview of camera 0 in an OpenGL ES 2.0 surface and, on each frame, can repack the
 * rendered image into planar YUV for a listener. On the GL thread, onSurfaceCreated creates the
 * camera's external texture and compiles three shader programs. onSurfaceChanged opens and starts
 * the camera and sets the projection. onDrawFrame draws the camera quad, copies the screen into a
 * 2D texture, runs the YUV pass and calls the listener when one is set, then draws the copy on
 * screen again. Setters on the UI thread hand the capture size and model-view matrix to the
 * renderer through flags, guarded by the renderer's own lock.
 */
package com.obvinor.TCCodec.gpu;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import logging.core.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Each public method forwards to the one renderer built in the constructor. setCaptureSize and
 * updateMvMatrix lock on that renderer, so their writes cannot interleave with the locked parts of
 * onDrawFrame.
 */
public class CameraGLView extends GLSurfaceView {

    private static final String TAG = "CameraGLView";

    /**
    * GLRenderer
    */
    private CameraRenderer renderer;

    public CameraGLView(final Context context) {
        this(context, null);
    }

    public CameraGLView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        // Must come before setRenderer, because GLSurfaceView only applies the client version
        // before its GL thread starts, and every shader here is written for ES 2.0.
        setEGLContextClientVersion(2);

        // The fragment source comes from an overridable method, so a subclass can replace the
        // capture conversion; it is only compiled later, on the GL thread, in onSurfaceCreated.
        renderer = new CameraRenderer(getCaptureGLFragSource());

        // Starts the GL thread. No render mode is set, so GLSurfaceView's default continuous mode
        // calls onDrawFrame repeatedly, not just when a camera frame arrives.
        setRenderer(renderer);

    }

    /**
    * Fragment shader source that converts the view texture into planar YUV data.
    * @return String
    */
    protected String getCaptureGLFragSource() {

        // Output pixel n = y * width + x (width and height are the capture size) packs three
        // consecutive samples into its RGB. The first height/3 rows hold Y for every source pixel;
        // the next height/12 rows hold U, then V, taken from every second column of every second
        // row. Each sample is Y = 0.183R + 0.614G + 0.062B + 16/255, U = -0.101R - 0.339G + 0.439B
        // + 0.5, V = 0.439R - 0.399G - 0.040B + 0.5 (the mat3 is column-major). Source row b is
        // read at 1 - b/height, so b = 0 is the top of the copied image.
        return (""
                + "precision mediump float;\n"
                + "uniform sampler2D captureTexture;\n"
                + "varying mediump vec2 varyUV;\n"
                + "uniform float width;\n"
                + "uniform float height;\n"
                + "const mat3 colorConvMat = mat3(\n"
                + "    0.183,-0.101, 0.439,\n"
                + "    0.614,-0.339,-0.399,\n"
                + "    0.062, 0.439,-0.040\n"
                + ");\n"
                + "const vec3 yuvSlide = vec3(16.0 / 255.0, 0.5, 0.5);\n"
                + "void main() {\n"
                + "  mediump vec4 rgba;\n"
                + "  mediump vec3 rgb;\n"
                + "  lowp vec3 yuv;\n"
                + "  mediump int x, y, iw, ih, a, b;\n"
                + "  x = int(width * varyUV.x);\n"
                + "  y = int(height * (1.0 - varyUV.y));\n"
                + "  iw = int(width);\n"
                + "  ih = int(height);\n"
                + "  if(3 * y + int(floor((float(3 * x) / width))) < ih) {\n"
                + "    a = 3 * x;\n"
                + "    b = 3 * y + int(floor((float(a) / width)));\n"
                + "    a = a - iw * int(floor(float(a) / width));\n"
                + "    rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "    yuv = colorConvMat * rgb + yuvSlide;\n"
                + "    rgba.x = yuv.x;\n"
                + "    a = a + 1;\n"
                + "    if(a >= iw) {a = 0;b = b + 1;}\n"
                + "    rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "    yuv = colorConvMat * rgb + yuvSlide;\n"
                + "    rgba.y = yuv.x;\n"
                + "    a = a + 1;\n"
                + "    if(a >= iw) {a = 0;b = b + 1;}\n"
                + "    rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "    yuv = colorConvMat * rgb + yuvSlide;\n"
                + "    rgba.z = yuv.x;\n"
                + "    rgba.w = 1.0;\n"
                + "    gl_FragColor = rgba;\n"
                + "  }\n"
                + "  else {\n"
                + "    if(12 * y + 2 * int(floor((float(6 * x) / width))) - 4 * ih < ih) {\n"
                + "      a = 6 * x;\n"
                + "      b = 12 * y + 2 * int(floor((float(a) / width))) - 4 * ih;\n"
                + "      a = a - iw * int(floor(float(a) / width));\n"
                + "      rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "      yuv = colorConvMat * rgb + yuvSlide;\n"
                + "      rgba.x = yuv.y;\n"
                + "      a = a + 2;\n"
                + "      if(a >= iw) {a = 0;b = b + 2;}\n"
                + "      rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "      yuv = colorConvMat * rgb + yuvSlide;\n"
                + "      rgba.y = yuv.y;\n"
                + "      a = a + 2;\n"
                + "      if(a >= iw) {a = 0;b = b + 2;}\n"
                + "      rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "      yuv = colorConvMat * rgb + yuvSlide;\n"
                + "      rgba.z = yuv.y;\n"
                + "      rgba.w = 1.0;\n"
                + "      gl_FragColor = rgba;\n"
                + "    }\n"
                + "    else {\n"
                + "      a = 6 * x;\n"
                + "      b = 12 * y + 2 * int(floor((float(a) / width))) - 5 * ih;\n"
                + "      a = a - iw * int(floor(float(a) / width));\n"
                + "      rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "      yuv = colorConvMat * rgb + yuvSlide;\n"
                + "      rgba.x = yuv.z;\n"
                + "      a = a + 2;\n"
                + "      if(a >= iw) {a = 0;b = b + 2;}\n"
                + "      rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "      yuv = colorConvMat * rgb + yuvSlide;\n"
                + "      rgba.y = yuv.z;\n"
                + "      a = a + 2;\n"
                + "      if(a >= iw) {a = 0;b = b + 2;}\n"
                + "      rgb = texture2D(captureTexture, vec2(float(a) / width, 1.0 - (float(b) / height))).rgb;\n"
                + "      yuv = colorConvMat * rgb + yuvSlide;\n"
                + "      rgba.z = yuv.z;\n"
                + "      rgba.w = 1.0;\n"
                + "      gl_FragColor = rgba;\n"
                + "    }\n"
                + "  }\n"
                + "}");

    }

    /**
     * Only records the size. The renderer applies it on its next onDrawFrame, where it recreates
     * the view texture and sends the new width and height uniforms to the capture shader.
     */
    public void setCaptureSize(final int width, final int height) {

        synchronized (renderer) {

            renderer.targetWidth = width;

            renderer.targetHeight = height;

            // Set inside the same lock as both dimensions, so onDrawFrame never sees the flag
            // without the new width and height.
            renderer.isUpdateCaptureSize = true;

        }

    }

    /**
     * The listener is called on the GL thread from onDrawFrame. Passing null turns off the capture
     * pass entirely.
     */
    public void setImageListener(IImageListener listener) {

        renderer.listener = listener;

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        // Releases the camera before super.surfaceDestroyed tears down the GL side. The field is
        // left null, so the next onSurfaceChanged opens the camera again.
        renderer.onSurfaceDestroyed();

        super.surfaceDestroyed(holder);

    }

    /**
    * モデルビューマトリクスの移動スケールを更新します。
    */
    public void updateMvMatrix(float[] matrix) {

        // Copies the first 16 entries, so matrix needs at least 16 of them; they are sent to
        // glUniformMatrix4fv with transpose false, that is, column-major. Because the copy runs
        // under the renderer lock, a frame uploads either the old matrix or the new one, never a
        // mix.
        synchronized (renderer) {

            // The flag starts true and onDrawFrame never clears it, so the matrix is in fact sent
            // on every frame; setting it here has no further effect.
            renderer.isUpdateMvMatrix = true;

            for(int i = 0; i < 16; i++) {

                renderer.modelViewMatrix[i] = matrix[i];

            }
        }

    }

    /**
    * Notified after a frame has been rendered into the capture area.
    */
    public interface IImageListener {

        /**
         * Called on the GL thread right after the capture pass has drawn into the current
         * framebuffer and before the view pass clears it. Pixels read at that point hold the
         * packed YUV data in the lower-left targetWidth x targetHeight area.
         */
        public abstract void update();

    }

    /**
    * Renders the camera preview and extracts captured frames.
    */
    private static class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

        /**
         * Owns the camera and every GL object. Its GL callbacks run on the GL thread, while the
         * view's setters, onFrameAvailable and onSurfaceDestroyed may run on other threads. Each
         * of the three flags is read and written only while holding this object's lock.
         */
        private static final String TAG = "CameraRenderer";

        private IImageListener listener;

        /**
         * Surface size in pixels as given to onSurfaceChanged, and zero before that. It sets the
         * scene and view viewports and the size of viewTexture.
         */
        private int width;

        private int height;

        /**
        * capture output width
        */
        private int targetWidth;

        /**
        * capture output height
        */
        private int targetHeight;

        /**
        * camera preview width
        */
        private int cameraWidth;

        /**
        * camera preview height
        */
        private int cameraHeight;

        /**
         * Opened once in onSurfaceChanged and released in onSurfaceDestroyed; null means the next
         * surface change opens it again.
         */
        private Camera camera;

        /**
         * Receives camera frames into cameraTexture[0] and reports each new one to this renderer's
         * onFrameAvailable.
         */
        private SurfaceTexture surfaceTexture;

        /**
         * Pixel-space orthographic projection centred on the surface, rebuilt on every
         * onSurfaceChanged.
         */
        private final float projectionMatrix[] = new float[16];

        private final float modelViewMatrix[] = new float[16];

        /**
         * Texture transform read from surfaceTexture once, after the preview starts, and uploaded
         * as uTexMatrix.
         */
        private final float textureMatrix[] = new float[16];

        /**
         * External OES texture the camera writes into. It is created once in onSurfaceCreated and
         * kept for the renderer's lifetime.
         */
        private int cameraTexture[] = null;

        /**
        * GPU canvas texture handle
        */
        private int viewTexture[];

        private final String captureGLFragSource;

        /**
         * Raised by onFrameAvailable and cleared after updateTexImage, so the texture is only
         * updated when a new frame has arrived.
         */
        private boolean isUpdateTexture;

        /**
         * Starts true so that the first onDrawFrame allocates viewTexture before the copy that
         * uses it.
         */
        private boolean isUpdateCaptureSize;

        private boolean isUpdateMvMatrix;

        /**
        * GPU shader program for rendering camera preview image
        */
        private int sceneProgram = 0;

        /**
        * shader program for extract image from GPU canvas texture
        */
        private int captureProgram = 0;

        /**
        * shader program for showing the GPU canvas texture
        */
        private int viewProgram = 0;

        /**
        * x为正的位置坐标
        */
        private float xpos;

        /**
        * y为正的位置坐标
        */
        private float ypos;

        /**
        * constructor.
        * @param captureGLFragSource
        */
        public CameraRenderer(final String captureGLFragSource) {

            super();

            listener = null;

            width = 0;

            height = 0;

            // Default capture size used until setCaptureSize is called: 320x180.
            targetWidth = 320;

            targetHeight = 180;

            cameraWidth = 0;

            cameraHeight = 0;

            camera = null;

            surfaceTexture = null;

            Matrix.setIdentityM(projectionMatrix, 0);

            Matrix.setIdentityM(modelViewMatrix, 0);

            Matrix.setIdentityM(textureMatrix, 0);

            cameraTexture = null;

            this.captureGLFragSource = captureGLFragSource;

            captureProgram = 0;

            viewProgram = 0;

            viewTexture = null;

            isUpdateTexture = false;

            // Both flags start true: the first frame must upload the identity model-view matrix,
            // create viewTexture and set the capture uniforms.
            isUpdateMvMatrix = true;

            isUpdateCaptureSize = true;

            xpos = 0;

            ypos = 0;

        }

        /**
        * 各フレーム描画時に呼ばれるコールバック
        */
        @Override
        public void onDrawFrame(final GL10 unused) {

            // Each frame runs up to three passes on the default framebuffer. First the camera quad
            // is drawn with sceneProgram and copied into viewTexture. Then, only when a listener
            // is set, viewTexture is redrawn as packed YUV. Finally viewTexture is drawn
            // full-screen. Shared state is read in two short locked sections, so the GL work
            // between them runs without holding the lock.
            synchronized (this) {

                if(isUpdateTexture && surfaceTexture != null) {

                    // Latches the newest camera image into cameraTexture. This must run on the GL
                    // thread with the context current, which is why onFrameAvailable only raises a
                    // flag.
                    surfaceTexture.updateTexImage();

                    isUpdateTexture = false;

                }

                if(isUpdateCaptureSize) {

                    // Deletes the previous texture so that repeated size changes do not pile up
                    // texture names.
                    if(viewTexture != null) {

                        // リソース解放
                        GLES20.glDeleteTextures(1, viewTexture, 0);

                    }

                    // Sized to the surface, not to the capture size, because it receives a
                    // full-surface copy; the capture shader samples it with normalised
                    // coordinates.
                    viewTexture  = new int[1];

                    // リソース生成
                    GLES20.glGenTextures(1, viewTexture, 0);

                    // テクスチャをパラメータのテクスチャとしてバインドする
                    OpenGLESHelper.setupTexture(GLES20.GL_TEXTURE_2D,
                                                GLES20.GL_TEXTURE0,
                                                viewTexture[0]);

                    // テクスチャを生成
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                                        0,
                                        GLES20.GL_RGB,
                                        width,
                                        height,
                                        0,
                                        GLES20.GL_RGB,
                                        GLES20.GL_UNSIGNED_BYTE,
                                        null);

                    // Leaves unit 10 active. No sampler here reads unit 10 (sTexture uses 0,
                    // captureTexture and viewTexture use 1), so a later bind made before the next
                    // glActiveTexture cannot replace what those samplers see.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE10);

                    // glUniform affects only the program in use, so captureProgram is bound first;
                    // the values stay in that program until the next size change.
                    GLES20.glUseProgram(captureProgram);

                    // Worked example with the default 320x180: Y fills output rows 0 to 59, U rows
                    // 60 to 74 and V rows 75 to 89. For output pixel (107, 10), a = 321 wraps to
                    // column 1 of source row 31, so its R, G and B hold Y of source pixels (1,31),
                    // (2,31) and (3,31).
                    GLES20.glUniform1f(GLES20.glGetUniformLocation(captureProgram, "width"),
                                       1.0f * targetWidth);

                    GLES20.glUniform1f(GLES20.glGetUniformLocation(captureProgram, "height"),
                                       1.0f * targetHeight);

                    isUpdateCaptureSize = false;

                }

            }

            // The scene pass covers the whole surface.
            GLES20.glViewport(0,
                              0,
                              width,
                              height);

            GLES20.glUseProgram(sceneProgram);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            // Binds the camera image on unit 0, the unit set for sTexture in onSurfaceCreated.
            if(cameraTexture != null) {

                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                                     cameraTexture[0]);

            }

            synchronized (this) {

                if(isUpdateMvMatrix) {

                    // Uploaded from the renderer's copy while the lock is held, because
                    // updateMvMatrix may be writing that array from another thread.
                    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sceneProgram, "uMVMatrix"),
                                              1,
                                              false,
                                              modelViewMatrix,
                                              0);

                }

            }

            // Quad in pixel units around the centre, with the xpos and ypos half-sizes from
            // onSurfaceChanged; uPJMatrix maps these pixels to clip space.
            OpenGLESHelper.setupVertex(sceneProgram,
                                       "attrPos",
                                       new float[] {
                                           -xpos, -ypos,
                                           -xpos,  ypos,
                                            xpos,  ypos,
                                            xpos, -ypos
                                        });

            // Corner texture coordinates, transformed by uTexMatrix in the vertex shader before
            // sampling the camera texture.
            OpenGLESHelper.setupVertex(sceneProgram,
                                       "attrUV",
                                       new float[] {
                                           1.0f, 1.0f,
                                           0.0f, 1.0f,
                                           0.0f, 0.0f,
                                           1.0f, 0.0f
                                       });

            // White appears wherever the camera quad does not cover the surface.
            GLES20.glClearColor(1.0f,
                                1.0f,
                                1.0f,
                                1.0f);

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Four vertices drawn as a fan make the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN,
                                0,
                                4);

            // copy the rendered frame into the view texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

            // Unit 1 is the unit that both captureTexture and viewTexture sample.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                                 viewTexture[0]);

            // Copies the whole surface, width x height, from the framebuffer into viewTexture,
            // setting its storage again on each frame at the current surface size.
            GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D,
                                    0,
                                    GLES20.GL_RGB,
                                    0,
                                    0,
                                    width,
                                    height,
                                    0);

            // Without a listener the capture pass is skipped, so the frame costs only the scene
            // draw, the copy and the view pass.
            if(listener != null) {

                GLES20.glUseProgram(captureProgram);

                // Draws into the lower-left targetWidth x targetHeight corner of the same
                // framebuffer. This output only serves the listener and is cleared by the view
                // pass below.
                GLES20.glViewport(0,
                                  0,
                                  targetWidth,
                                  targetHeight);

                GLES20.glClearColor(0.0f,
                                    0.0f,
                                    0.0f,
                                    1.0f);

                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // The top vertices pair with UV y = 0, so the shader's y = height * (1 - varyUV.y)
                // is 0 on the bottom viewport row, the first row glReadPixels returns. The packed
                // planes therefore start at the start of a read-back buffer.
                OpenGLESHelper.setupVertex(captureProgram,
                                           "attrPos",
                                           new float[] {
                                               -1.0f,  1.0f,
                                               -1.0f, -1.0f,
                                                1.0f, -1.0f,
                                                1.0f, 1.0f
                                            });

                OpenGLESHelper.setupVertex(captureProgram,
                                           "attrUV",
                                           new float[] {
                                               0.0f, 0.0f,
                                               0.0f, 1.0f,
                                               1.0f, 1.0f,
                                               1.0f, 0.0f
                                           });

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

                // Must run here, before the view pass's glClear wipes the capture output.
                listener.update();

            }

            // The view pass restores the full-surface viewport and shows the copied scene, so the
            // YUV output never stays on screen.
            GLES20.glViewport(0,
                              0,
                              width,
                              height);

            GLES20.glUseProgram(viewProgram);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

            // Same texture, on the same unit 1, as the copy above, matching the viewTexture
            // sampler set in onSurfaceCreated.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, viewTexture[0]);

            OpenGLESHelper.setupVertex(viewProgram,
                                       "attrPos",
                                       new float[] {
                                           -1.0f, -1.0f,
                                           -1.0f, 1.0f,
                                           1.0f, 1.0f,
                                           1.0f, -1.0f
                                        });

            OpenGLESHelper.setupVertex(viewProgram,
                                       "attrUV",
                                       new float[] {
                                           0.0f, 0.0f,
                                           0.0f, 1.0f,
                                           1.0f, 1.0f,
                                           1.0f, 0.0f
                                       });

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

            // Leaves no program bound between frames.
            GLES20.glUseProgram(0);

        }

        /**
         * May be called on a thread other than the GL thread, so it only raises the flag under the
         * lock and leaves updateTexImage to onDrawFrame.
         */
        @Override
        public void onFrameAvailable(final SurfaceTexture texture) {
            synchronized (this) {
                isUpdateTexture = true;
            }
        }

        /**
         * Stores the surface size and, on the first call after creation or after
         * onSurfaceDestroyed, opens and configures the camera. It then rebuilds the projection and
         * the preview quad size for the new surface.
         */
        @Override
        public void onSurfaceChanged(final GL10 unused,
                                     final int width,
                                     final int height) {

            this.width = width;
            this.height = height;

            if(camera == null) {

                // Camera.open throws a RuntimeException if the camera cannot be opened; nothing
                // here catches it.
                camera = Camera.open(0);

                // Wraps the texture made in onSurfaceCreated, which GLSurfaceView calls before
                // onSurfaceChanged.
                surfaceTexture = new SurfaceTexture(cameraTexture[0]);
                surfaceTexture.setOnFrameAvailableListener(this);

                try {
                  camera.setPreviewTexture(surfaceTexture);
                } catch(final Exception e) {
                  Logger.log("setPreviewTexture failed: " + e);
                  return;
                }

                final Camera.Parameters params = camera.getParameters();

                Camera.Size res = null;

                // pick the largest preview size within 640x480
                for(final Camera.Size size: params.getSupportedPreviewSizes()) {

                    // A size is replaced only when a later one is strictly larger in both width
                    // and height. With 640x480, 320x240 and 720x480 offered, 720x480 is skipped
                    // and 640x480 wins; with 640x360 followed by 480x480, 640x360 is kept.
                    if(size.width > 640 || size.height > 480) {

                        continue;

                    }

                    if(res == null) {

                        res = size;

                    } else {

                        if(    size.width > res.width
                            && size.height > res.height) {

                            res = size;

                        }

                    }

                }

                // When no supported size fits within 640x480, the preview is not started and this
                // call returns before the projection is set.
                if(res == null) {

                    Logger.log("カメラサイズが決定しなかった。");

                    return;

                }

                params.setPreviewSize(res.width, res.height);

                // Kept for the quad size computed at the end of this method.
                cameraWidth = res.width;

                cameraHeight = res.height;

                camera.setParameters(params);

                camera.startPreview();

                // Read once, after startPreview, and uploaded as uTexMatrix; onDrawFrame does not
                // read it again.
                surfaceTexture.getTransformMatrix(textureMatrix);

                // The program must be in use for glUniformMatrix4fv to reach it; binding 0
                // afterwards restores the no-program state.
                GLES20.glUseProgram(sceneProgram);

                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sceneProgram, "uTexMatrix"),
                                  1,
                                  false,
                                  textureMatrix,
                                  0);

                GLES20.glUseProgram(0);

            }


            // Maps pixel coordinates centred on the surface to clip space: x from -width/2 to
            // width/2, and y from -height/2 to height/2.
            Matrix.orthoM(projectionMatrix,
                          0,
                          1.0f * -width / 2.0f,
                          1.0f * width / 2.0f,
                          1.0f * -height / 2.0f,
                          1.0f * height / 2.0f,
                          -1.0f,
                          1.0f);

            // Negating both x and y turns the drawn quad by 180 degrees.
            Matrix.scaleM(projectionMatrix, 0, -1.0f, -1.0f, 1.0f);

            GLES20.glUseProgram(sceneProgram);

            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sceneProgram, "uPJMatrix"),
                              1,
                              false,
                              projectionMatrix,
                              0);

            GLES20.glUseProgram(0);

            // size of the preview quad, scaled from the view width and the camera aspect
            xpos = (1.0f * width / 320.0f * 360.0f / cameraHeight * 360.0f);

            // With a 1080-pixel-wide surface and a 640x480 preview, xpos = 1080 / 320 * 360 / 480
            // * 360 = 911.25 and ypos = 911.25 / 480 * 640 = 1215. The quad is then 1822.5 x 2430
            // pixels, in a cameraHeight:cameraWidth shape that can extend past the surface edges.
            ypos = xpos / cameraHeight * cameraWidth;

        }

        /**
         * Creates the camera texture and the three programs, each only if it does not exist yet,
         * and ties each sampler to its texture unit once, since sampler uniforms persist in their
         * program.
         */
        @Override
        public void onSurfaceCreated(final GL10 unused,
                                     final EGLConfig config) {

            // カメラプレビュー用のテクスチャを生成
            if(cameraTexture == null) {

                // リソース生成
                cameraTexture  = new int[1];
                GLES20.glGenTextures(1, cameraTexture, 0);

                // テクスチャをパラメータのテクスチャとしてバインドする
                OpenGLESHelper.setupTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                                            GLES20.GL_TEXTURE0,
                                            cameraTexture[0]);

                // Moves off unit 0 to unit 10, which no sampler here reads, so later binds cannot
                // disturb the camera texture's unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
            }

            if(sceneProgram == 0) {

                // The assignment inside glUseProgram both stores the program id and makes the
                // program current, which the uniform uploads below need.
                GLES20.glUseProgram(
                        sceneProgram = OpenGLESHelper.loadShader("uniform mat4 uMVMatrix;\n"
                                           + "uniform mat4 uPJMatrix;\n"
                                           + "uniform mat4 uTexMatrix;\n"
                                           + "attribute mediump vec4 attrPos;\n"
                                           + "attribute mediump vec4 attrUV;\n"
                                           + "varying mediump vec2 varyUV;\n"
                                           + "\n"
                                           + "void main() {\n"
                                           + "  gl_Position = uPJMatrix * uMVMatrix * attrPos;\n"
                                           + "  varyUV = (uTexMatrix * attrUV).xy;\n"
                                           + "}\n",
                                           "#extension GL_OES_EGL_image_external : require\n"
                                           + "precision mediump float;\n"
                                           + "uniform samplerExternalOES sTexture;\n"
                                           + "varying mediump vec2 varyUV;\n"
                                           + "void main() {\n"
                                           + "  gl_FragColor = texture2D(sTexture, varyUV);\n"
                                           + "}"));

                // 行列をアップデートする
                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sceneProgram, "uMVMatrix"),
                                  1,
                                  false,
                                  modelViewMatrix,
                                  0);

                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sceneProgram, "uPJMatrix"),
                                  1,
                                  false,
                                  projectionMatrix,
                                  0);

                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sceneProgram, "uTexMatrix"),
                                  1,
                                  false,
                                  textureMatrix,
                                  0);

                // sTexture reads unit 0, where onDrawFrame binds the camera texture.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(sceneProgram, "sTexture"), 0);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(sceneProgram, "captureTexture"), 1);

                GLES20.glUseProgram(0);

            }

            if(captureProgram == 0) {

                GLES20.glUseProgram(
                        captureProgram = OpenGLESHelper.loadShader("attribute mediump vec4 attrPos;\n"
                                               + "attribute mediump vec2 attrUV;\n"
                                               + "varying mediump vec2 varyUV;\n"
                                               + "void main() {\n"
                                               + "  gl_Position = attrPos;\n"
                                               + "  varyUV = attrUV;\n"
                                               + "}\n",
                                               captureGLFragSource));

                // captureTexture reads unit 1, where onDrawFrame leaves viewTexture bound after
                // the copy.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(captureProgram, "captureTexture"),
                              1);

                GLES20.glUseProgram(0);

            }

            if(viewProgram == 0) {

                viewProgram = OpenGLESHelper.loadShader("attribute mediump vec4 attrPos;\n"
                                                        + "attribute mediump vec2 attrUV;\n"
                                                        + "varying mediump vec2 varyUV;\n"
                                                        + "void main() {\n"
                                                        + "  gl_Position = attrPos;\n"
                                                        + "  varyUV = attrUV;\n"
                                                        + "}\n",
                                                        "precision mediump float;\n"
                                                        + "uniform sampler2D viewTexture;\n"
                                                        + "varying mediump vec2 varyUV;\n"
                                                        + "void main() {\n"
                                                        + "  gl_FragColor = texture2D(viewTexture, varyUV);\n"
                                                        + "}");

                GLES20.glUseProgram(viewProgram);

                // Unit 1, the same unit the frame copy binds viewTexture to.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(viewProgram,
                                                               "viewTexture"),
                                   1);

                GLES20.glUseProgram(0);
            }

        }

        /**
         * Runs on the UI thread from the view's surfaceDestroyed and takes the renderer lock, so
         * it cannot interleave with onDrawFrame's locked sections.
         */
        public void onSurfaceDestroyed() {
          synchronized (this) {
            if(camera != null) {
              // Stops the preview before release; release frees the camera for a later
              // Camera.open.
              camera.stopPreview();
              camera.release();
              camera = null;
            }
            if(surfaceTexture != null) {
              surfaceTexture.release();
              surfaceTexture = null;
            }
            // Drops any frame notice that arrived for the released SurfaceTexture.
            isUpdateTexture = false;
          }
        }

    }

}
