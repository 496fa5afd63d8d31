/*
 * Wraps the deprecated android.hardware.Camera API in static helpers that read or change one open
 * camera's Parameters: preview frame rate, flash and torch, focus, exposure lock and white
 * balance, plus picking a camera by facing. Each setter reads the current Parameters, changes one
 * value and writes them back with setParameters. No state is kept between calls. Null cameras and
 * thrown exceptions are turned into 0, false, null or no change instead of being passed to the
 * caller.
 */
package com.ralsavik.TCLive.Model;

import android.hardware.Camera;

import androidx.core.util.Pair;

import timber.log.Timber;
import java.util.List;

@SuppressWarnings("deprecation")
final class CameraHelper {
    /**
     * Camera.Parameters gives preview fps scaled by 1000, so an upper bound of 30000 returns 30. A
     * null camera or a throwing getParameters returns 0.
     */
    static int getPreviewFps(Camera camera){
        if( camera==null){ return 0; }
        Camera.Parameters p;
        try {
            p = camera.getParameters();
        } catch( Exception e ){
            return 0;
        }
        if( p == null ) { return 0; }

        int range[] = { 0, 0 };
        p.getPreviewFpsRange( range );
        return range[1]/1000;
    }

    /**
     * Returns the index of the first camera whose facing matches preferFront, paired with whether
     * it is front facing. In the fallback the Boolean is camera 0's real facing, and with no
     * cameras at all the result is (0, false).
     */
    static Pair<Integer, Boolean> findCamera(boolean preferFront){
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for ( int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if( !preferFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ){
                return new Pair<>(i, false);
            } else if( preferFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                return new Pair<>(i, true);
            }
        }
        // No camera with the wanted facing: fall back to camera 0
        boolean isFront = false;
        if( numberOfCameras >= 1 ){
            Camera.getCameraInfo(0, cameraInfo);
            if( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ){
                isFront = true;
            }
        }

        return new Pair<>(0, isFront);
    }

    /**
     * Any exception is caught and reported as unsupported, including one from a null list of
     * supported modes.
     */
    static boolean supportsFocusMode(Camera camera, String focusMode){
        if( camera == null ){ return false; }
        try {
            Camera.Parameters p = camera.getParameters();
            List<String> supportedModes = p.getSupportedFocusModes();

            if( supportedModes.contains(focusMode) ){ return true; }
        } catch ( Exception e ){

        }
        return false;
    }
    /**
     * Only the torch flash mode counts as on. A null flash mode or a throwing getParameters gives
     * false.
     */
    static boolean isTorchOn(Camera camera){
        if( camera != null ){
            try {
                Camera.Parameters param = camera.getParameters();
                if( param.getFlashMode() != null && param.getFlashMode().equals( Camera.Parameters.FLASH_MODE_TORCH ) ){
                    return true;
                }
            } catch ( Exception e ){
            }
        }
        return false;
    }
    static boolean supportsTorch(Camera camera){
        if( camera == null ){ return false; }
        Camera.Parameters param;
        try {
            param = camera.getParameters();
        } catch ( Exception e ){
            return false;
        }
        // Android returns null here when the camera has no flash, which is treated as no torch.
        List<String> supportedModes = param.getSupportedFlashModes();
        if( supportedModes == null ){
            return false;
        }
        for( int i=0; i<supportedModes.size(); i++ ){
            if( supportedModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH) ){
                Timber.d("CAMERA TORCH OK");
                return true;
            }
        }

        return false;
    }

    /**
     * Changes the lock only when the camera reports support. Otherwise, or when setParameters
     * throws, the call has no effect.
     */
    static void setAutoExposureLock(Camera camera, boolean isLock){
        if( camera==null ){ return; }
        try {
            Camera.Parameters p = camera.getParameters();
            if( p.isAutoExposureLockSupported() ){
                p.setAutoExposureLock(isLock);
                camera.setParameters(p);
            }
        } catch ( Exception e ){

        }
    }
    /**
     * Sets the mode without checking support. If setParameters throws, the exception is caught and
     * the camera keeps its old parameters.
     */
    static void setFlashMode(Camera camera, String flashMode){
        if( camera == null ){ return; }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } catch ( Exception e ){

        }
    }
    static void enableTorch(Camera camera){
        if( camera==null ){ return; }
        // Checks support first, so setFlashMode reads the parameters a second time.
        if( supportsTorch( camera ) ){
            setFlashMode( camera, Camera.Parameters.FLASH_MODE_TORCH );
        }
    }
    /**
     * Returns null for a null camera or when getParameters throws.
     */
    static String getFocusMode(Camera camera){
        if( camera==null ){ return null; }
        try {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getFocusMode();
        } catch ( Exception e ){
        }
        return null;
    }
    /**
     * Private because it does no support check; setAutoFocus checks support before calling it.
     */
    private static void setFocusMode(Camera camera, String focusMode){
        if( camera == null ){ return; }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        } catch ( Exception e ){

        }
    }
    static void setAutoFocus(Camera camera){
        // supportsFocusMode already returns false for a null camera, so no separate check is
        // needed.
        if( supportsFocusMode( camera, Camera.Parameters.FOCUS_MODE_AUTO) ){
            setFocusMode(camera, Camera.Parameters.FOCUS_MODE_AUTO );
        }
    }
    /**
     * Picks the first range, in the camera's list order, whose upper bound reaches targetFps*1000,
     * or the last range if none does. Example: ranges [15000,15000], [7000,30000] with target 24
     * compare against 24000, skip the first and set 7000..30000.
     */
    static void setPreviewFpsRange(Camera camera, float targetFps) {
        if( camera==null ){ return; }
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            if( parameters == null ) { return; }
        } catch ( Exception e ){
            return;
        }
        List<int[]> configs = parameters.getSupportedPreviewFpsRange();

        int minFps=0;
        int maxFps=0;
        if( configs != null ){
            for( int i=0; i<configs.size(); i++ ){
                if( configs.get(i)[1] >= targetFps*1000 || i == configs.size()-1 ){
                    minFps = configs.get(i)[0];
                    maxFps = configs.get(i)[1];
                    break;
                }
            }
        }

        // minFps stays 0 when the list is null or empty, or when the chosen range starts at 0, and
        // then nothing is written.
        if( minFps > 0 ){
            parameters.setPreviewFpsRange( minFps, maxFps );
            try {
                camera.setParameters(parameters);
                Timber.d( "Camera Frame rate range is set from "+minFps+" to "+maxFps );
            } catch ( Exception e ){
                Timber.e( e );
            }
        }
    }

    static void setAutoWhiteBalance( Camera camera ){
        if( camera == null ){ return; }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Checks only that a white-balance list exists, not that it contains auto.
            if( parameters.getSupportedWhiteBalance() != null ){
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                camera.setParameters(parameters);
            }
        } catch ( Exception e ){

        }
    }
}
