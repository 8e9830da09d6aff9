/*
 * Hosts an android.hardware.Camera on the lifetime of this view's surface and hands every preview
 * frame's bytes to the listener given to the constructor. surfaceCreated opens a camera and binds
 * the preview display and frame callback. surfaceChanged then stops the preview, applies the
 * preview size from CCUtil, binds again and starts the preview. surfaceDestroyed stops the
 * preview, clears the callback and releases the camera. The camera choice reads the facing value
 * stored by setInfoType, so that call has to come before the surface is created.
 */
package kr.co.dralevia.jj;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Receives the raw data array of each preview frame, from the callbacks installed in both
     * surfaceCreated and surfaceChanged.
     */
    public static interface CameraViewListener
    {
        public void onNewBuffer(byte[] buffer);
    }

    /**
     * Null until surfaceCreated opens a camera and again after surfaceDestroyed releases it;
     * surfaceChanged does nothing while it is null.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private CameraViewListener listener;
    /**
     * Compared with Camera.CameraInfo.facing, so it holds CAMERA_FACING_BACK (0) or
     * CAMERA_FACING_FRONT (1); left at its default of 0 it selects a back-facing camera.
     */
    private int mcameraInfo;

    public CameraView(Context context, CameraViewListener l) {
        super(context);

        listener = l;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Camera preview on older platforms needs a push-buffer surface; later platforms set the
        // type themselves and ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * Read only when a camera is opened in surfaceCreated, so a change takes effect the next time
     * the surface is created.
     */
    public void setInfoType(int mi)
    {
        mcameraInfo = mi;
    }

    /**
     * Scans cameras in index order and opens the first one whose facing equals mcameraInfo; if
     * open throws (for example, camera busy), it logs and tries later matching indexes; it returns
     * null if none matches or opens. Example: index 0 back, index 1 front, mcameraInfo 1 gives
     * index 1.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera openFrontFacingCameraGingerbread()
    {
        Camera cam = null;
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ )
        {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if ( cameraInfo.facing == mcameraInfo )
            {
                try {
                    cam = Camera.open(camIdx);
                    Log.i("TovFace", "faceing cam open!" + camIdx);
                    // Stops at the first successful open so a second matching camera is not opened
                    // as well.
                    break;
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.e("TovFace", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return cam;
    }

    /**
     * Called after surfaceCreated and on every size or format change; this is where the preview
     * actually starts.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (mHolder.getSurface() == null || mCamera == null){
                // preview surface or camera does not exist
                return;
            }


        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
            Log.i("TovFace", "stop prev error:" + e.getMessage() );
        }

        // start preview with new settings
        try {
            Camera.Parameters params = mCamera.getParameters();
            // If the device rejects this size, setParameters throws; the catch below logs it, and
            // the preview stays stopped.
            params.setPreviewSize(CCUtil.video_width, CCUtil.video_height);
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(
                    new Camera.PreviewCallback() {
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            listener.onNewBuffer(data);
                        }
                    });
            mCamera.startPreview();

        } catch (Exception e){
            e.printStackTrace();
            Log.i("TovFace", "start prev error:" + e.getMessage());
        }
    }

    /**
     * Tries, in order: the camera matching mcameraInfo, Camera.open() (the first back camera, null
     * if there is none), then camera index 0. If all three give null, setPreviewDisplay throws and
     * the catch logs the failure, but the success message still prints. The preview itself is
     * started only in surfaceChanged.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try {

            if (null == mCamera) {
                mCamera = openFrontFacingCameraGingerbread();
                if ( null == mCamera )
                    mCamera = Camera.open();
                if ( null == mCamera )
                    mCamera = Camera.open(0);
            }

            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(
                new Camera.PreviewCallback() {
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        listener.onNewBuffer(data);
                    }
                }
            );
        }
        catch (Exception e) {
            Log.i("TovFace", "surface create fail");
        }
        Log.i("TovFace", "surface created!");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview
        // and release the camera.
        // The callback stays, so surfaceCreated opens the camera again when the surface returns.
        if (mCamera != null) {
            mCamera.stopPreview();
            // The callback is cleared before release so no frame reaches the listener after the
            // camera is gone; nulling mCamera lets surfaceChanged skip and surfaceCreated open a
            // fresh camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }


        Log.i("TovFace", "surface Destroyed!");
    }
}
