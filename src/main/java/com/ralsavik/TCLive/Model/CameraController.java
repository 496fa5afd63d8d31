/*
 * Owns one android.hardware.Camera plus a PreviewDelegate chosen at construction, and routes
 * preview, buffer, torch, focus and surface calls to them. openCamera must run before any method
 * that touches the camera, and releaseCamera releases both and nulls the camera field. The
 * cameraSwitched flag picks the camera through CameraHelper.findCamera, which may rewrite the flag
 * on each lookup. The rotation is set from a display index or from mirroring. Together with the
 * camera's mounting angle, it drives the preview display orientation and the orientation value
 * reported to callers.
 */
package com.ralsavik.TCLive.Model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ralsavik.Utility.Reflect;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.utils.DialogUtils;

import app.camera.size.Size;

import androidx.core.util.Pair;

import timber.log.Timber;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps {@link Camera} together with the preview helper used with it.
 */

@SuppressWarnings ( {"ResultOfMethodCallIgnored", "SpellCheckingInspection", "FieldCanBeLocal", "WeakerAccess", "FieldCanBeFinal", "unused"})
public class CameraController {
    private final Context context;
    private Camera camera = null;
    // Facing request passed to CameraHelper.findCamera. toggleFacing flips it, and getCameraId
    // overwrites it with the flag the helper returns.
    private boolean cameraSwitched = false;
    // Degrees, one of 0, 90, 180 or 270, as set by setRotationFromIndex or shifted by setMirrored.
    private int rotation = 90;
    // Derived by updateDisplayOrientation, and stays 90 until that method runs.
    private int orientation = 90;
    private boolean mirrored = false;
    // True between an autoFocus request and its callback, so a second request is not issued while
    // one is pending.
    private boolean autoFocusing = false;
    private final PreviewDelegate previewDelegate;

    // The needsClipping flag only selects which PreviewDelegate the factory builds; the camera
    // itself is not opened here.
    CameraController(Context context, boolean needsClipping) {
        this.context = context;
        previewDelegate = PreviewDelegate.PreviewDelegateFactory.create(needsClipping);
    }

    // This has a side effect: it stores back the flag from findCamera, so the facing request is
    // replaced by what the helper reports. It is called from openCamera, startPreview and
    // updateDisplayOrientation.
    private int getCameraId() {
        Pair<Integer, Boolean> pair = CameraHelper.findCamera(cameraSwitched);
        cameraSwitched = pair.second;
        return pair.first;
    }

    // Returns 641 when the screen's smallest width is at least 600dp, otherwise 320.
    // configureCamera uses the result as the lower bound on preview width.
    private int getMinPreviewSize() {
        if (context.getResources() != null) {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null && configuration.smallestScreenWidthDp >= 600) {
                return 641;
            }
        }
        // not tablet, good enough
        return 320;
    }

    // Result of configureCamera: the preview size written to the parameters and whether it counts
    // as matched.
    static class PreviewSize {
        final int width;
        final int height;
        final boolean sizeMatched;

        PreviewSize(int width, int height, boolean sizeMatched) {
            this.width = width;
            this.height = height;
            this.sizeMatched = sizeMatched;
        }
    }

    // Clears the pending flag whether or not focusing succeeded, so autoFocus can issue a new
    // request.
    private void onAutoFocus(boolean success, Camera focusedCamera) {
        setAutoFocusing(false);
        Timber.d("CAMERA AUTOFOCUSED");
    }

    // Only the change from false to true rotates the value: adding 270 mod 360 turns 90 into 0, or
    // 0 into 270. Setting it back to false leaves rotation as it is, and repeated true calls do
    // not rotate again.
    void setMirrored(boolean mirrored) {
        if (!this.mirrored && mirrored) {
            rotation = (rotation + 270) % 360;
        }
        this.mirrored = mirrored;
    }

    void setPreviewFpsRange(float fps) {
        CameraHelper.setPreviewFpsRange(camera, fps);
    }

    // Needs an open camera; the field is null before openCamera and after releaseCamera.
    void setPreviewCallback(Camera.PreviewCallback callback) {
        camera.setPreviewCallback(callback);
    }

    void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        camera.setPreviewCallbackWithBuffer(callback);
    }

    void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        previewDelegate.setPreviewDisplay(camera, holder);
    }

    void enableTorch() {
        CameraHelper.enableTorch(camera);
    }

    // Supported sizes are sorted ascending by width, then by height. The loop takes the first size
    // whose width and height both reach MOVIE_WIDTH and whose width also reaches the minimum
    // preview width. Until then it remembers the tallest size seen, and that size is used if none
    // qualifies.
    PreviewSize configureCamera() {
        // Default used when the camera reports no sizes: MOVIE_WIDTH wide with a 16:9 height,
        // returned with sizeMatched false.
        int preview_width  = Stdlib.MOVIE_WIDTH ;
        int  preview_height = preview_width * 9 / 16;
        boolean sizeMatched = true;
        Camera.Parameters parameters = camera .getParameters();
        List<Camera.Size> supported_sizes = Reflect.getSupportedPreviewSizes(parameters);
        if (supported_sizes != null) {
            Collections.sort(supported_sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size size1, Camera.Size size2) {
                    if (size1.width > size2.width) {
                        return 1;
                    } else if (size1.width == size2.width) {
                        return (size1.height > size2.height)?1 : (size1.height == size2.height ? 0: -1);
                    } else {
                        return -1;
                    }
                }
            });

            int best_width = 0;
            int best_height = 0;
            int min_preview_width = getMinPreviewSize();
            for (int i = 0; i < supported_sizes.size(); i++) {
                Camera.Size size = supported_sizes.get(i);
                // Example with a movie width of 480 and a minimum of 320, and sorted sizes
                // 320x240, 640x480, 1280x720. 320x240 fails and becomes the fallback. 640x480
                // passes all three tests and is taken, and since both sides are under 960,
                // sizeMatched becomes false.
                if ((size.height >= Stdlib.MOVIE_WIDTH ) && (size.width >= Stdlib.MOVIE_WIDTH ) && (size.width >= min_preview_width)) {
                    best_width = size.width;
                    best_height = size.height;
                    // the first large enough size is taken; the flag is cleared only when it stays below twice the movie width
                    if ((size.height < (Stdlib.MOVIE_WIDTH  * 2)) && (size.width < (Stdlib.MOVIE_WIDTH  * 2))) {
                        sizeMatched = false;
                    }
                    break;
                } else if (size.height > best_height) {
                    best_width = size.width;
                    best_height = size.height;
                }
            }

            preview_width = best_width;
            preview_height = best_height;
        }else {
            sizeMatched = false;
        }

        parameters.setPreviewSize(preview_width, preview_height);
        parameters.setPreviewFormat(ImageFormat.NV21);

        // A rejected parameter set is shown to the user but not rethrown, and the returned
        // PreviewSize still holds the requested size.
        try {
            camera.setParameters(parameters);
        } catch (Exception error) {
            Timber.d("ERROR SET PARAMETERS");
            DialogUtils.showAlert(context, "Notice:",
                    "Camera may not support Live Streaming: " + error);
        }
        return new PreviewSize(preview_width, preview_height, sizeMatched);
    }

    // Resolves the camera id again, which may update cameraSwitched.
    void startPreview(Size size, int displayRotation) {
        previewDelegate.startPreview(camera, getCameraId(), displayRotation, size);
    }

    void stopPreview() {
        previewDelegate.stopPreview(camera);
    }

    // Only flips the request. It takes effect on the next openCamera or startPreview, where
    // findCamera may still override it.
    void toggleFacing() {
        cameraSwitched = !cameraSwitched;
    }

    boolean isTorchOn() {
        return CameraHelper.isTorchOn(camera);
    }

    void addCallbackBuffer(byte[] buffer) {
        camera.addCallbackBuffer(buffer);
    }

    void setEncoderFrameRate(float frameRate) {
        previewDelegate.setFrameRate(frameRate);
    }

    void attachSurface(Surface surface, Size size) {
        previewDelegate.setInputSurface(surface, size);
    }

    // Issues a request only in the "auto" focus mode and only when none is pending. The flag is
    // set before the call and is cleared by the callback, or at once if the call throws.
    void autoFocus() {
        String focusMode = CameraHelper.getFocusMode(camera);
        Timber.d("AUTO FOCUS = " + focusMode + " " + autoFocusing);
        if ((focusMode != null) && focusMode.equals("auto") && !autoFocusing) {
            setAutoFocusing(true);
            Timber.d("AUTO FOCUS = OK " + focusMode);
            try {
                Timber.d("CAMERA AUTOFOCUS OK");
                camera.autoFocus((success, focusedCamera) -> {
                    onAutoFocus(success, focusedCamera);
                });
            } catch(Exception error){
                Timber.e(error);
                setAutoFocusing(false);
            }
        }
    }

    int getOrientation() {
        return orientation;
    }

    int getRotation() {
        return rotation;
    }

    int getPreviewFps() {
        return CameraHelper.getPreviewFps(camera);
    }

    boolean isOpen() {
        return camera != null;
    }

    boolean isAutoFocusSupported() {
        return CameraHelper.supportsFocusMode(camera, "auto");
    }

    Boolean isTorchSupported() {
        return CameraHelper.supportsTorch(camera);
    }

    boolean isFlipped() {
        return cameraSwitched;
    }

    boolean isPreviewing() {
        return previewDelegate.isPreviewing();
    }

    public void openCamera() {
        camera = Camera.open(getCameraId());
    }

    // Does nothing when no camera is open; otherwise it releases the camera before the delegate.
    public void releaseCamera() {
        if (camera == null) {
            return;
        }

        camera.release();
        camera = null;
        previewDelegate.release();
    }

    void stopRecording() {
        previewDelegate.releaseInputSurface();
    }

    void restartAutoFocus() {
        autoFocus();
    }

    void setAutoFocusing(boolean autoFocusing) {
        this.autoFocusing = autoFocusing;
    }

    // Computes the angle for setDisplayOrientation from the camera's mounting angle and the
    // rotation, with 0 and 180 swapped first. For front cameras the result is also negated to undo
    // the mirror.
    void updateDisplayOrientation() {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(getCameraId(), info);
        int reverseRotation = rotation;
        if (reverseRotation == 0) {
            reverseRotation = 180;
        } else if (reverseRotation == 180) {
            reverseRotation = 0;
        }

        int degrees = reverseRotation;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with rotation 90 gives (270 - 90 + 90) % 360
            // = 270, then (360 - 270) % 360 = 90.
            result = (info.orientation - 90 + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Example: a back camera mounted at 90 with rotation 90 gives (90 + 90 - 90 + 360) %
            // 360 = 90. Adding 360 keeps the sum non-negative before the modulo, for instance 0 +
            // 90 - 270 becomes 180.
            result = (info.orientation + 90 - degrees + 360) % 360;
        }

        // The reported orientation equals rotation when the display angle matches it, and is the
        // opposite angle otherwise. Mirroring then adds a further 90.
        orientation = rotation;
        if (result != rotation) {
            orientation = (rotation + 180) % 360;
        }

        if (mirrored) {
            orientation = (orientation + 90) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    // Maps indexes 0, 1, 2 and 3 to 90, 0, 270 and 180 degrees; any other value leaves rotation
    // unchanged.
    void setRotationFromIndex(int orientation) {
        if (orientation == 0) {
            rotation = 90;
        } else if(orientation == 1) {
            rotation = 0;
        } else if (orientation == 2) {
            rotation = 270;
        } else if (orientation == 3) {
            rotation = 180;
        }
    }

    void setFlashMode(String mode) {
        CameraHelper.setFlashMode(camera, mode);
    }

    // Returns focus, exposure lock and white balance to automatic through CameraHelper.
    void resetCamera() {
        CameraHelper.setAutoFocus(camera);
        CameraHelper.setAutoExposureLock(camera, false);
        CameraHelper.setAutoWhiteBalance(camera);
    }
}
