/*
 * Binds one ECG record per child row of a grouped history list: the time, the heart rate, a 点击查看
 * link and a delete button. Tapping the link downloads the record's file with OkHttpUtils into a
 * fixed file name under EcgDataConfig.ecgFileDir. Only after that download succeeds does it start
 * EcgActivity with the record's result string. The delete button reports to the listener inherited
 * from the base adapter.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.android.health.R;
import com.quanelin.android.health.ecg.ecgdemo.EcgActivity;
import com.quanelin.android.health.ecg.recvdata.EcgDataConfig;
import com.quanelin.android.health.entity.EcgEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class EcgHistoryAdapter extends BaseHistoryAdapter<EcgEntity> {
    /**
     * Set by every constructor. Used for the calls to getResources and startActivity.
     */
    private Context context2;
    /**
     * Each constructor forwards to the base constructor of the same shape and keeps the context in
     * context2.
     */
    public EcgHistoryAdapter(Context context, int headerImgId,
                             int childTextColor, int leftImage, int rightImage) {
        super(context, headerImgId, childTextColor, leftImage, rightImage);
        this.context2 = context;
    }

    public EcgHistoryAdapter(Context context, String leftImageUrl,
                             int childTextColor, int headerImgId, int leftImage, int rightImage) {
        super(context, leftImageUrl, childTextColor, headerImgId, leftImage,
                rightImage);
        this.context2 = context;

    }


    public EcgHistoryAdapter(Context context, int headerImgId,
                             int childTextColor, int defaultImgId, int leftImage, int rightImage) {
        super(context, headerImgId, childTextColor, defaultImgId, leftImage,
                rightImage);
        this.context2 = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_ecg_history;
    }

    @Override
    public View bindChildView(final int groupPosition,final int childPosition,final boolean isLastChild,
                                 View view,ViewHolder viewHolder) {

        final EcgEntity entity = getChild(groupPosition,childPosition);
        TextView tv_time = (TextView) viewHolder.findView(R.id.tv_time);
        TextView checkBtn = (TextView) viewHolder.findView(R.id.tv_conclusion);
        TextView tv_pluse_value = (TextView) viewHolder.findView(R.id.tv_pluse_value);
        try {
            // Takes HH:mm:ss from a yyyy-MM-dd HH:mm:ss date. A date shorter than 19 characters
            // throws, and the catch then shows the whole string instead. For example, "12:30" is
            // shown as "12:30".
            tv_time.setText(entity.recordDate.substring(11,19));
        }catch (Exception e){
            tv_time.setText(entity.recordDate);
            e.printStackTrace();
        }
        tv_pluse_value.setText(entity.heartRate);
        checkBtn.setText("点击查看");
        // The link text and colour are set on each bind, so the link looks the same whatever the
        // row showed before.
        checkBtn.setTextColor(this.context2.getResources().getColor(R.color.ecg_color));
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL and result come from the entity captured at bind time, not from a fresh
                // getChild lookup.
                openEcgFile(entity.fileUrl,entity.result);
            }
        });

        ImageButton deleteBtn = (ImageButton)viewHolder.findView(R.id.ib_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildRemoved(groupPosition,childPosition,isLastChild ,getChild(groupPosition,childPosition));
            }
        });
        return view;
    }

    private void openEcgFile(String name,final String result) {
        // Every download saves under the same name "2.ECG", so each one replaces the file left by
        // the previous download.
        OkHttpUtils.get().url(name).build().execute(new FileCallBack(EcgDataConfig.ecgFileDir,"2.ECG") {
            @Override
            public void onResponse(File response, int id) {

                openEcgActivity(response, id);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only errors whose message contains "404" raise a toast. Every error is logged.
                if (e.getMessage().contains("404")){
                    Toast.makeText(context2,"没找到文件~",Toast.LENGTH_SHORT).show();
                }
                com.orhanobut.logger.Logger.d(e.getMessage(), new Object[0]);

            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Delegates to FileCallBack and adds no progress handling of its own.
                super.inProgress(progress, total, id);
            }

            // Reached only from onResponse, so EcgActivity starts after the file has been written.
            // It dismisses the progress dialog through DialogUtils first, then passes the result
            // under the key "result".
            public void openEcgActivity(File file, int id) {
                DialogUtils.dismissProgress();
                Intent intent = new Intent(context2, EcgActivity.class);
                com.orhanobut.logger.Logger.d("---result:" + result, new Object[0]);
                intent.putExtra("result", result);

                context2.startActivity(intent);
            }
        });

    }



}
