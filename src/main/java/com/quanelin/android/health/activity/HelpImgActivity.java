/*
 * Shows one of nine help images, chosen by the "thisLayout" string extra with values "1" to "9".
 * Any touch or the back key closes it with a fade transition and sets the application's matching
 * help-image flag to true. loadData needs the intent kept by setupViews and the image view found
 * by initViews.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;

// 帮助引导图
public class HelpImgActivity extends BaseActivity {

    private ImageView imageView;
    /**
     * Stays null when the extra is missing. In that case no image is set and closing sets no flag.
     */
    private String layoutId;
    private Intent intent;

    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_img;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        intent = getIntent();

    }

    @Override
    protected void loadData() {
        if (intent != null) {
            layoutId = intent.getStringExtra("thisLayout");
            // Only images 4 to 7 change the scale type: 4 aligns to the end and 5 to 7 to the
            // start. The others keep the layout's scale type.
            if ("1".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_01);
            } else if ("2".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_02);
            } else if ("3".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_03);
            } else if ("4".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_04);
                imageView.setScaleType(ImageView.ScaleType.FIT_END);
            } else if ("5".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_05);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if ("6".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_06);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if ("7".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_07);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if ("8".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_08);
            } else if ("9".equals(layoutId)) {
                imageView.setImageResource(R.drawable.pic_help_09);
            }
        }
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.imgView_help_img);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        closeAndUnlock();
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every motion event, so a single tap can call closeAndUnlock more than once, and
        // the flag setter simply sets true again.
        closeAndUnlock();
        return super.onTouchEvent(event);
    }

    public  void closeAndUnlock() {
        try {
            finish();
            // Called right after finish so the fade animations apply to this exit.
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            // The flag chosen matches the image shown, using the same "1" to "9" mapping as
            // loadData.
            if ("1".equals(layoutId)) {
               app.setHelpImgOne(true);
            } else if ("2".equals(layoutId)) {
                app.setHelpImgTwo(true);
            } else if ("3".equals(layoutId)) {
                app.setHelpImgThree(true);
            } else if ("4".equals(layoutId)) {
                app.setHelpImgFour(true);
            } else if ("5".equals(layoutId)) {
                app.setHelpImgFive(true);
        } else if ("6".equals(layoutId)) {
                app.setHelpImgSix(true);
        } else if ("7".equals(layoutId)) {
                app.setHelpImgSeven(true);
        } else if ("8".equals(layoutId)) {
                app.setHelpImgEight(true);
        } else if ("9".equals(layoutId)) {
                app.setHelpImgNine(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
