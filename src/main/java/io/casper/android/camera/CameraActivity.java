package io.casper.android.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.InternalCacheManager;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The app's own camera: a preview of the back camera and a button that takes a photo. The JPEG is
 * written to a capture file and opened in the editor as an image.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private boolean mSurfaceReady;
    private boolean mTakingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips the layout and surface setup, leaving mSurfaceHolder null, which
        // onResume checks.
        if (!ensureLoggedIn()) return;
        setContentView(R.layout.activity_camera);

        SurfaceView preview = (SurfaceView) findViewById(R.id.cameraPreview);
        mSurfaceHolder = preview.getHolder();
        mSurfaceHolder.addCallback(this);

        findViewById(R.id.captureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only when onCreate returned early for a logged-out user; there is no surface to
        // preview on.
        if (mSurfaceHolder == null) {
            return;
        }
        try {
            // Camera.open returns null when the device has no back-facing camera and throws when
            // the camera is in use or unavailable; both end in the toast below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            DebugLog.errorWithMessage(TAG, "Opening the camera failed", e);
        }
        if (mCamera == null) {
            Toast.makeText(mContext, R.string.error_camera, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The surface may be created before or after resume; whichever comes second starts the
        // preview, and startPreview ignores the call while the camera is closed.
        if (mSurfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause frees the camera for other apps; onResume opens it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Starting the camera preview failed", e);
        }
    }

    private void takePicture() {
        // The flag drops further taps until the picture callback runs.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Cleared first, so a failed write does not block later taps.
                mTakingPicture = false;
                File file = new InternalCacheManager(mContext).createCaptureFile();
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    outputStream.write(data);
                } catch (Exception e) {
                    DebugLog.errorWithMessage(TAG, "Writing the photo failed", e);
                    Toast.makeText(mContext, R.string.info_action_failed, Toast.LENGTH_SHORT).show();
                    // After a failed write the activity stays open and the editor is not started.
                    return;
                } finally {
                    IOUtils.closeQuietly(outputStream);
                }
                Intent intent = new Intent(mContext, EditorActivity.class);
                intent.putExtra(EditorActivity.KEY_TYPE, EditorActivity.KEY_TYPE_IMAGE);
                intent.putExtra(EditorActivity.KEY_FILE, file.getAbsolutePath());
                startActivity(intent);
                // Finishing leads to onPause, which releases the camera.
                finish();
            }
        });
    }
}
