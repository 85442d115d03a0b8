/*
 * Turns the outcome broadcasts of a pillow history sync into app-level broadcasts and, once the
 * device transfer has finished, uploads the stored records. A finish action is first forwarded as
 * an uploading notice. The sleep and snore rows read from the database are then summed per date,
 * serialised with Gson into the request parameters and posted to the server. The reply decides
 * whether the stored pillow data is deleted and whether a finish or failed broadcast follows.
 * Failure and timeout actions are re-sent with a message, and a success action sends a fresh
 * history-data request.
 */
package com.quanelin.android.health.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.PillowEntity;
import com.quanelin.android.health.entity.PillowSleepEntity;
import com.quanelin.android.health.entity.PillowSnoreEntity;
import com.quanelin.android.health.pillow.bean.SleepRecord;
import com.quanelin.android.health.pillow.bean.SnoreRecord;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 同步历史数据的广播接收器
 */

public class HistoryDataReceive extends BroadcastReceiver {
    /**
     * Filled lazily in uploadHistoryData and read again in the upload callback; it stays null
     * until a finish action arrives.
     */
    private DataBaseManager dataBaseManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)){
            return;
        }
        // Only these four actions are handled; any other action is ignored.
        switch (action){
            //同步完成
            case "action_receive_history_data_finish":
                DebugLog.logDebug("HistoryDataReceive完成,开始解析数据并上传");
                // The incoming intent object is reused, so changing its action and sending it
                // keeps any extras the sync broadcast carried; the same object is changed again
                // and re-sent when the upload ends.
                intent.setAction("pillow_receive_history_data_uploading");
                context.sendBroadcast(intent);
                // The uploading broadcast goes out before the upload starts, because the upload
                // runs asynchronously and its result is broadcast later on the same intent.
                uploadHistoryData(context, intent);
                break;
            //同步失败
            case "action_receive_history_data_failed":
                DebugLog.logDebug("HistoryDataReceive失败");
                // Failure and timeout re-send the incoming intent under the app's pillow action
                // with a user-facing text in the "msg" extra.
                intent.setAction("pillow_receive_history_data_failed");
                intent.putExtra("msg", "历史数据同步失败");
                context.sendBroadcast(intent);
                break;
            //同步成功
            case "action_receive_history_data_success":
                DebugLog.logDebug("HistoryDataReceive成功");
                // A success action uploads nothing; it only issues a new request through
                // sendReceiveHistoryDataAction.
                sendReceiveHistoryDataAction(context);
                break;
            //同步超时
            case "action_receive_history_data_time_out":
                DebugLog.logDebug("HistoryDataReceive超时");
                intent.setAction("pillow_receive_history_data_time_out");
                intent.putExtra("msg", "历史数据同步超时");
                context.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 发送接收历史数据的广播
     */
    private void sendReceiveHistoryDataAction(Context context){
        // A new intent is built rather than reusing the incoming one, so the request carries only
        // the status extra, a byte set to 0.
        Intent intent = new Intent();
        intent.setAction("action_receive_history_data");
        intent.putExtra("receive_history_data_status",(byte)0);
        context.sendBroadcast(intent);
    }

    /**
     * 同步完成，解析并上传数据
     */
    private void uploadHistoryData(final Context context, final Intent intent){
        if(dataBaseManager == null){
            dataBaseManager = DataBaseManager.getInstance();
        }

        final List<PillowSleepEntity> pillowSleepEntities = new ArrayList<>();
        final List<PillowSnoreEntity> pillowSnoreEntities = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        // The stored MAC address defaults to an empty string when none has been saved, and is sent
        // as deviceNumber either way.
        String mac = KYunHealthApplication.getInstance().getStringData(AppConstants.PILLOW_BLE_MAC, "");
        //上传时需要传递的参数
        //appUserId_字符串_Y_用户表id
        //deviceNumber_字符串_Y_枕头的mac地址
        //sleepRequestDtoList_字符串_Y_[{"dateTime" : "上传的时间","sleepTime" : "上传的睡眠时间"}]
        //snoreRequestDtoList_字符串_Y_[{"dateTime" : "上传的时间","snoreTime" : "上传的打鼾时间","stopSnore" : "上传的打鼾次数"}]
        params.put("appUserId", KYunHealthApplication.getInstance().getLoginId());
        params.put("deviceNumber", mac);

        // subscribeOn moves this body to an IO thread, so the database reads and JSON building
        // stay off the main thread. The map is emitted once, and observeOn hands it to the
        // consumer on the main thread, which starts the HTTP post.
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> e) throws Exception {
                //本次同步进行解析
                String tempSleepDate = "";
                int sleepCount = 0;
                List<SleepRecord> sleepRecordList = dataBaseManager.selectPillowSleep();
                List<SnoreRecord> snoreRecordList = dataBaseManager.selectPillowSnore();
                //解析睡眠数据
                if(sleepRecordList != null && sleepRecordList.size() > 0){
                    // Rows are grouped by date in list order: a group is written when the date
                    // changes, and the last group is written on the final element, so rows with
                    // the same date merge only when adjacent. Example: rows (A, 1200), (A, 600),
                    // (B, 300) give A with 1800/60 = 30 and B with 300/60 = 5.
                    for(SleepRecord item : sleepRecordList){
                        String sleepDate = item.getData();
                        if(!TextUtils.equals(tempSleepDate, sleepDate)){
                            // The empty starting value keeps the first row from writing a group. A
                            // group whose own date is empty or null is also skipped here, though
                            // it is still written if it is the final group.
                            if(!TextUtils.isEmpty(tempSleepDate)){
                                PillowSleepEntity pillowSleepEntity = new PillowSleepEntity();
                                pillowSleepEntity.setDateTime(tempSleepDate);
                                // Integer division truncates, so a total of 119 becomes 1 and any
                                // total under 60 becomes 0.
                                pillowSleepEntity.setSleepTime(String.valueOf(sleepCount/60));
                                DebugLog.logDebug("睡眠枕解析后的睡眠数据:" + pillowSleepEntity.toString());
                                pillowSleepEntities.add(pillowSleepEntity);
                            }
                            sleepCount = 0;
                        }
                        tempSleepDate = sleepDate;
                        // The end-minus-start difference is cast to int before it is added; the
                        // running total belongs to the current date and is reset when the date
                        // changes.
                        sleepCount += (int)(item.getEndSleepTime() - item.getStartSleepTime());
                        // Compares by reference with the list's last element, so the final group
                        // is written only after this row has been added to its total.
                        if(item == sleepRecordList.get(sleepRecordList.size() - 1)){
                            PillowSleepEntity pillowSleepEntity = new PillowSleepEntity();
                            pillowSleepEntity.setDateTime(tempSleepDate);
                            pillowSleepEntity.setSleepTime(String.valueOf(sleepCount/60));
                            DebugLog.logDebug("睡眠枕解析后的睡眠数据:" + pillowSleepEntity.toString());
                            pillowSleepEntities.add(pillowSleepEntity);
                        }
                    }
                }
                //解析打鼾数据
                if(snoreRecordList != null && snoreRecordList.size() > 0){
                    String tempSnoreDate = "";
                    //次数
                    int snoreSufferNum = 0;
                    //时长
                    int snoreCount = 0;
                    // Same grouping as the sleep rows, with an extra per-date count: each row adds
                    // one to snoreSufferNum, which is sent as stopSnore, while the duration total
                    // is divided by 60 as for sleep. Example: rows (A, 90), (A, 30) give snoreTime
                    // 2 and stopSnore 2.
                    for(SnoreRecord item : snoreRecordList){
                        String snoreDate = item.getDate();
                        if(!TextUtils.equals(tempSnoreDate, snoreDate)){
                            if(!TextUtils.isEmpty(tempSnoreDate)){
                                PillowSnoreEntity pillowSnoreEntity = new PillowSnoreEntity();
                                pillowSnoreEntity.setDateTime(tempSnoreDate);
                                pillowSnoreEntity.setSnoreTime(String.valueOf(snoreCount/60));
                                pillowSnoreEntity.setStopSnore(String.valueOf(snoreSufferNum));
                                DebugLog.logDebug("睡眠枕解析后的打鼾数据:" + pillowSnoreEntity.toString());
                                pillowSnoreEntities.add(pillowSnoreEntity);
                            }
                            snoreCount = 0;
                            snoreSufferNum = 0;
                        }
                        tempSnoreDate = snoreDate;
                        snoreSufferNum++;
                        snoreCount += (int)(item.getEndSnoreTime() - item.getStartSnoreTime());
                        if(item == snoreRecordList.get(snoreRecordList.size() - 1)){
                            PillowSnoreEntity pillowSnoreEntity = new PillowSnoreEntity();
                            pillowSnoreEntity.setDateTime(tempSnoreDate);
                            pillowSnoreEntity.setSnoreTime(String.valueOf(snoreCount/60));
                            pillowSnoreEntity.setStopSnore(String.valueOf(snoreSufferNum));
                            DebugLog.logDebug("睡眠枕解析后的打鼾数据:" + pillowSnoreEntity.toString());
                            pillowSnoreEntities.add(pillowSnoreEntity);
                        }
                    }
                }
                // An empty or missing table leaves its list empty, so the upload still goes ahead
                // with "[]" for that parameter.
                String sleepJson = new Gson().toJson(pillowSleepEntities);
                String snoreJson = new Gson().toJson(pillowSnoreEntities);
                params.put("sleepRequestDtoList", sleepJson);
                params.put("snoreRequestDtoList", snoreJson);
                DebugLog.logDebug("上传时的睡眠数据:" + sleepJson);
                DebugLog.logDebug("上传时的打鼾数据:" + snoreJson);
                // Only this single emission is used; no completion signal is sent.
                e.onNext(params);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> pillowMap) throws Exception {
                HttpUtils.post("/pillow/upload")
                        .params(pillowMap)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                e.printStackTrace();
                                // Stored pillow data is kept, so the next sync uploads it again.
                                intent.setAction("pillow_receive_history_data_failed");
                                intent.putExtra("msg", "历史记录上传失败");
                                context.sendBroadcast(intent);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DebugLog.logDebug("睡眠枕上传后返回结果:" + response);
                                // A response that is not JSON is taken as a null result, which
                                // sends no broadcast at all.
                                BaseEntity<PillowEntity> baseEntity;
                                try {
                                    // The anonymous TypeToken subclass keeps the generic type, so
                                    // Gson fills detail as a PillowEntity rather than a plain map.
                                    baseEntity=new Gson().fromJson(response,new TypeToken<BaseEntity<PillowEntity>>() {}.getType());
                                } catch (JsonParseException e) {
                                    baseEntity=null;
                                }
                                if (baseEntity!=null){
                                    // The code is compared as a string, so only an exact "200"
                                    // counts as success; any other code, including null, leads to
                                    // the failed broadcast below.
                                    if(TextUtils.equals("200",baseEntity.getCode())){
                                        // only uploaded records are deleted
                                        if(dataBaseManager != null){
                                            dataBaseManager.deletePillowData();
                                        }
                                        // deletePillowData is called before the finish broadcast
                                        // is sent.
                                        intent.setAction("pillow_receive_history_data_finish");
                                        intent.putExtra("msg", "历史记录上传成功");
                                        // The cast requires the detail object to implement
                                        // Serializable; otherwise it throws here and no finish
                                        // broadcast is sent.
                                        intent.putExtra("result", (Serializable) baseEntity.getDetail());
                                        context.sendBroadcast(intent);
                                    } else {
                                        // A parsed reply with any other code marks the upload as
                                        // failed, and deletePillowData is not called.
                                        intent.setAction("pillow_receive_history_data_failed");
                                        intent.putExtra("msg", "历史记录上传失败!");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                        });
            }
        });
    }
}
