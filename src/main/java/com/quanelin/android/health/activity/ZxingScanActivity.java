/*
 * Scans QR codes with the camera or from a gallery image and sends codes containing the scanQr
 * path on to ZxingSearchDoctorActivity. The camera runs from onStart to onStop, and the scan frame
 * is shown again on resume and after any returned result. Other codes show a toast and scanning
 * restarts. However the screen closes, the finish override returns payStatus to the caller with
 * RESULT_OK.
 */
package com.quanelin.android.health.activity;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.FileUtil;
import com.quanelin.android.health.utils.ToastUtil;

/**
 *          扫一扫
 */

public class ZxingScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String TAG = ZxingScanActivity.class.getSimpleName();
    private ZXingView scanView;

    private View backView;
    private TextView titleView;
    private TextView editView;
    /**
     * Stays empty until ZxingSearchDoctorActivity returns a non-empty value. Because finish always
     * sends it back, callers get an empty string when no value arrived.
     */
    private String payStatus="";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_zxing_scan;
    }

    @Override
    protected void setupViews() {
        backView = findViewById(R.id.actionbar_home_is_back);
        titleView = (TextView)findViewById(R.id.actionbar_title);
        editView = (TextView)findViewById(R.id.actionbar_edit);
        titleView.setText("扫一扫");
    }

    @Override
    protected void initViews() {
        scanView = (ZXingView) findViewById(R.id.zxingview);
        scanView.setDelegate(this);

        findViewById(R.id.open_flashlight).setOnClickListener(this);
        findViewById(R.id.close_flashlight).setOnClickListener(this);
    }
    @Override
    protected void setListeners() {
        backView.setOnClickListener(this);
        editView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "二维码扫描结果:" + result);
        vibrate2();
        if(result.contains("/rest/qrCode/scanQr")){
            Intent intent = new Intent(this, ZxingSearchDoctorActivity.class);
            Bundle bundle = new Bundle();
            // Passes only the text after the first "?". With no "?", indexOf returns -1 and the
            // whole result is passed. Request code 1 routes the reply to the second branch of
            // onActivityResult.
            bundle.putString("scanString", result.substring(result.indexOf("?") + 1));
            intent.putExtras(bundle);
            startActivityForResult(intent,1);
        }else{
            scanView.startSpotAndShowRect();
            ToastUtil.showToast(this,"二维码不可识别！");
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean open) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.actionbar_home_is_back:
                finish();
                break;
            case R.id.actionbar_edit:
                openGallery();
                break;
            case R.id.open_flashlight:
                scanView.openFlashlight();
                break;
            case R.id.close_flashlight:
                scanView.closeFlashlight();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is started here and stopped in onStop, so it is held only while the screen is
        // visible.
        scanView.startCamera();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onResume() {
        scanView.startSpotAndShowRect();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanView.showScanRect();
        // Request code 0 is the gallery pick from openGallery, and the chosen image's path is
        // handed to the scanner for decoding. Request code 1 is the doctor search. A non-empty
        // payStatus from it is stored, and the screen closes so finish can return it.
        if (requestCode == 0 && RESULT_OK == resultCode) {
            Uri uri = data.getData();
            String imagePath = FileUtil.getPath(
                    getApplicationContext(), uri);
            scanBitmap(imagePath,"解析医生名片失败");
        }else if(requestCode == 1 && RESULT_OK == resultCode) {
            if(!TextUtils.isEmpty(data.getStringExtra("payStatus"))){
                payStatus = data.getStringExtra("payStatus");
                finish();
            }
        }
    }

    /**
     * 返回数据
     */
    @Override
    public void finish() {
        // saveResult runs before super.finish so the result is set before the activity closes. The
        // action bar back button and the doctor-search branch both close through this override.
        saveResult();
        super.finish();
    }
    private void saveResult() {
        Intent payIntent = new Intent();
        payIntent.putExtra("payStatus", payStatus);
        this.setResult(RESULT_OK, payIntent);
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private void scanBitmap(String picturePath,final String error) {
        scanView.decodeQRCode(picturePath);
    }

    /**
     * First reads only the image bounds. When both sides are at most 1024 the file is decoded at
     * full size. Otherwise the longer side divided by 1024, truncated, becomes the sample size.
     * For example, 3000 by 2000 gives 2.93, truncated to 2. When width equals height above 1024,
     * neither branch runs and the size stays 1.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathName, options);
        // 设置了此属性一定要记得将值设置为false
        options.inJustDecodeBounds = false;

        int w = options.outWidth;
        int h = options.outHeight;

        if (w <= 1024 && h <= 1024) {
            return BitmapFactory.decodeFile(pathName);
        }
        int be = 1;
        if (w > h && w > 1024) {
            // 设置采样率
            be = (int) (options.outWidth / (float) 1024);
        } else if (w < h && h > 1024) {
            // 设置采样率
            be = (int) (options.outHeight / (float) 1024);
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;// 设置采样率

        // RGB_565 stores each pixel in two bytes instead of the four used by ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 按采样率重新读入图片
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 打开相册
     */
    public void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
            // Request code 0 ties the picked image to the gallery branch of onActivityResult.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "设备缺少图片查看器");
        }
    }
}
