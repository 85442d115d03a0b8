// Stand-in for BGAQRCode's QRCodeView (not served): the scanner view; the camera is a device and gives no frames here, pictures are decoded for real by the subclass.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    protected Delegate mDelegate;
    protected boolean spotting, rectShown, flashlight, cameraOpen;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the back camera; with none on the device the delegate hears of the error. */
    public void startCamera() {
        if (Camera.getNumberOfCameras() == 0) {
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        // Only a flag is set in this stub, so no preview or frames follow, unlike BGAQRCode, which
        // opens the camera.
        cameraOpen = true;
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    public void startSpotAndShowRect() {
        spotting = true;
        rectShown = true;
    }

    public void showScanRect() {
        rectShown = true;
    }

    public void openFlashlight() {
        flashlight = cameraOpen;
    }

    public void closeFlashlight() {
        flashlight = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the code in a picture off the main thread; a found code goes to the delegate. */
    public void decodeQRCode(final String picturePath) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return processPicture(picturePath);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null && mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
            }
        }.execute();
    }

    protected abstract String processPicture(String picturePath);
}
