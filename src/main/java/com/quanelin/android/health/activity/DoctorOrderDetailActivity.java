/*
 * Shows a doctor's profile passed in as a serializable DoctorInfoEntity. It fills in the photo,
 * name, department, title, hospital and an introduction built from HTML, and marks working-time
 * slots 1 to 14 with an icon. The introduction toggles between a clamped two-line view and its
 * full height, using a line count measured once after the first layout. Tapping the pay row opens
 * PayDoctorActivity for a doctor not yet bought, and a non-empty payStatus coming back from that
 * screen closes this one. finish always sets RESULT_OK with payStatus, so the caller gets the
 * payment outcome, which is empty when nothing was paid.
 */
package com.quanelin.android.health.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.DoctorInfoEntity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 医生详情页面
 */
public class DoctorOrderDetailActivity extends BaseActivity {

    /**
     * Number of lines shown when the introduction is collapsed. The toggle only acts when the
     * measured line count is greater than this.
     */
    private int introMaxLines = 2;
    /**
     * True while the full text is shown. It starts false, so the first toggle expands.
     */
    private boolean introExpanded = false;
    /**
     * Handed back in finish. It stays empty unless PayDoctorActivity returns a non-empty value.
     */
    private String payStatus = "";
    /**
     * Read from the extras. When true, the pay row shows a purchased label and does not open
     * payment.
     */
    private boolean isPrivateDoctor = false;

    private DoctorInfoEntity doctorInfo;
    private ImageView introToggleIcon;
    private TextView introView;
    private ViewGroup payLayout;
    private ImageView payIcon;
    private ViewGroup introLayout;
    private ViewGroup introAllLayout;
    private ViewGroup serveDetailLayout;
    private TextView priceView;
    private TextView serveLabelView;
    private ImageView photoView;
    private TextView nameTextView;
    private TextView nameView;
    private TextView titleView;
    private TextView hospitalView;
    /**
     * Set in the first global layout and 0 until then. The toggle does nothing while this is at or
     * below introMaxLines.
     */
    private int introLineCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_order_detail;
    }

    @Override
    protected void setupViews() {
        // The extras and doctorInfo are used without null checks, so the starting intent must
        // carry a "doctorInfo" extra.
        Bundle extras = this.getIntent().getExtras();
        this.doctorInfo = (DoctorInfoEntity) extras.getSerializable("doctorInfo");
        this.isPrivateDoctor = extras.getBoolean("isPrivateDoctor");
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Falls back to the username when the name is empty; loadData uses the same rule for the
        // name label.
        actionBar.setTitle(TextUtils.isEmpty(this.doctorInfo.getName()) ? this.doctorInfo.getUsername() : this.doctorInfo.getName());
        actionBar.setBackAction(new ActionBar.ActionBarAction(){

            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                DoctorOrderDetailActivity.this.finish();
            }

        });
    }

    @Override
    protected void initViews() {
        introView = (TextView) findViewById(R.id.tv_doctor_order_detail_introduction_content);
        // The listener runs once: it records the line count after the text has been laid out, then
        // removes itself so later layouts do not overwrite the value.
        introView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        introLineCount = introView.getLineCount();
                        introView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                });
        introLayout = (ViewGroup) findViewById(R.id.llayout_doctor_order_detail_introduction);
        // Both the introduction header and its full-text area lead to the same toggle.
        introLayout.setOnClickListener(this);
        introAllLayout = (ViewGroup) findViewById(R.id.llayout_doctor_order_detail_introduction_all);
        introAllLayout.setOnClickListener(this);
        serveDetailLayout = (ViewGroup) findViewById(R.id.rlayout_doctor_order_detail_serve_detail);
        serveDetailLayout.setOnClickListener(this);
        payLayout = (ViewGroup) findViewById(R.id.rlayout_doctor_order_detail_pay);
        payLayout.setOnClickListener(this);
        photoView = (ImageView)findViewById(R.id.imgView_doctor_order_detail_photo);
        nameTextView = (TextView) findViewById(R.id.tv_doctor_order_detail_name);//找到医生姓名
        nameView = (TextView)findViewById(R.id.tv_doctor_order_detail_department);
        titleView = (TextView)findViewById(R.id.tv_doctor_order_detail_title);
        hospitalView = (TextView)findViewById(R.id.tv_doctor_order_detail_hospital);
        introToggleIcon = (ImageView) findViewById(R.id.imgView_doctor_order_detail_introduction_content);
        priceView = (TextView) findViewById(R.id.tv_doctor_order_detail_serve_price);
        serveLabelView = (TextView) findViewById(R.id.tv_doctor_order_detail_serve_label);
        payIcon = (ImageView) findViewById(R.id.imgView_doctor_order_detail_pay_content);
    }


    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // With a photo URL, the default head image is used as placeholder and on error. With no
        // URL, the default image is loaded directly.
        if(!TextUtils.isEmpty(this.doctorInfo.getUserPhoto())){
            Glide.with(this).load(this.doctorInfo.getUserPhoto()).centerCrop().placeholder(R.drawable.ic_search_doctor_head_photo).dontAnimate().error(R.drawable.ic_search_doctor_head_photo).into(this.photoView);
        } else {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_search_doctor_head_photo)).into(this.photoView);
        }
        this.nameTextView.setText(TextUtils.isEmpty(this.doctorInfo.getName()) ? this.doctorInfo.getUsername() : this.doctorInfo.getName());
        this.nameView.setText(doctorInfo.getDepartmentName());
        this.titleView.setText(doctorInfo.getUserTitle());
        this.hospitalView.setText(doctorInfo.getHospitalName());
        // For a doctor already bought, the serve label changes and the pay arrow is hidden, though
        // it keeps its space.
        if(isPrivateDoctor){
            serveLabelView.setText("\u5df2\u8d2d\u4e70");
            payIcon.setVisibility(View.INVISIBLE);
        }
        // Each value goes through htmlEncode before it is wrapped in font tags, so characters such
        // as < or & in the data show as text. The good-at line is always present, with a fallback
        // text when it is empty. Education and achievements are added only when non-empty, each
        // followed by line breaks.
        String introContent =  "<font color = '#535353' >\u64c5\u957f\uff1a</font><font color = '#706f6f'>" + TextUtils.htmlEncode(TextUtils.isEmpty(this.doctorInfo.getUserGoodAt()) ? "\u6682\u65e0" : this.doctorInfo.getUserGoodAt()) + "</font><br><br>";
        if(!TextUtils.isEmpty(this.doctorInfo.getEduBackground())){
            introContent += "<font color = '#535353' >\u6559\u80b2\u80cc\u666f\uff1a</font><font color = '#706f6f'>" + TextUtils.htmlEncode(this.doctorInfo.getEduBackground()) + "</font><br><br>";
        }
        if(!TextUtils.isEmpty(this.doctorInfo.getAchievements())){
            introContent += "<font color = '#535353' >\u5b66\u672f\u6210\u679c\uff1a</font><font color = '#706f6f'>" + TextUtils.htmlEncode(this.doctorInfo.getAchievements()) + "</font><br>";
        }

        // fromHtml turns the font colours and br tags into styled spans.
        Spanned introContentSpanned = Html.fromHtml(introContent);
        introView.setText(introContentSpanned);
        String workTimeString = this.doctorInfo.getWorkTime();
        if(!TextUtils.isEmpty(workTimeString)){
            // workTime is a comma-separated list of slot numbers; for example "1,3,14" marks the
            // icons for slots 1, 3 and 14. Numbers outside 1-14 match no case and are skipped. A
            // piece that is not a plain integer, such as " 3" in "1, 3", makes parseInt throw.
            String[] workTimeArray = workTimeString.split(",");
            for(int i=0; i<workTimeArray.length; i++){
                switch (Integer.parseInt(workTimeArray[i])){
                    case 1 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_1)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 2 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_2)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 3 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_3)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 4 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_4)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 5 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_5)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 6 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_6)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 7 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_7)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 8 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_8)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 9 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_9)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 10 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_10)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 11 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_11)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 12 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_12)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 13 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_13)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                    case 14 :
                        ((ImageView)findViewById(R.id.imgView_doctor_order_worktime_14)).setImageResource(R.drawable.icon_doctor_order_worktime);
                        break;
                }
            }
        }

    }

    private void toggleIntroduction() {
        // Only text longer than the collapsed limit toggles. With 5 measured lines and a limit of
        // 2, the first tap sets max lines to 5 with no ellipsis, and the next tap sets it back to
        // 2 with an ellipsis at the end.
        if(this.introLineCount > this.introMaxLines){
            if(this.introExpanded){
                this.introToggleIcon.setImageResource(R.drawable.icon_down);
                this.introView.setMaxLines(this.introMaxLines);
                this.introView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                this.introToggleIcon.setImageResource(R.drawable.icon_up);
                this.introView.setMaxLines(this.introLineCount);
                this.introView.setEllipsize(null);
            }
            this.introExpanded = !this.introExpanded;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a result for request code 1 (the payment screen) with RESULT_OK and a non-empty
        // payStatus is acted on. The status is stored and this screen closes, passing it on
        // through finish.
        if(intent != null) {
            if (requestCode == 1) {
                if (Activity.RESULT_OK == resultCode) {
                    if(!TextUtils.isEmpty(intent.getStringExtra("payStatus"))){
                        this.payStatus = intent.getStringExtra("payStatus");
                        finish();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        // setResult has to run before super.finish for the caller to receive it. Every close,
        // including the action bar back, goes through here.
        setPayResult();
        super.finish();
    }

    private void setPayResult(){
        // RESULT_OK is set even when payStatus is empty, so callers have to check the extra's
        // value.
        Intent data = new Intent();
        data.putExtra("payStatus", payStatus);
        this.setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlayout_doctor_order_detail_pay:
                // Request code 1 ties the payment reply to onActivityResult.
                if(!isPrivateDoctor) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("doctorInfo", doctorInfo);
                    intent.putExtras(bundle);
                    intent.setClass(this.getApplicationContext(), PayDoctorActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.rlayout_doctor_order_detail_serve_detail:
                // A null service URL leaves the row doing nothing. Otherwise its toString is
                // passed to WebViewActivity as the "url" extra.
                if(this.doctorInfo.getServiceUrl() != null) {
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", this.doctorInfo.getServiceUrl().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.llayout_doctor_order_detail_introduction_all:
                this.toggleIntroduction();
                break;
            case R.id.llayout_doctor_order_detail_introduction:
                this.toggleIntroduction();
                break;
        }
    }
}
