/*
 * Runs a one-to-one chat screen that loads past messages page by page from a REST history endpoint
 * and shows them together with live messages in one messageList. Live messages arrive through
 * UserManager callbacks. Typed text is sent through UserManager. The screen registers itself as
 * the UserManager callback and as the static INSTANCE in setupViews and onResume, and clears both
 * in onStop and onDestroy. Callbacks are moved onto the UI thread before they touch the list or
 * show toasts. Input panels (text, voice, emoticon pages, extra buttons) are switched by changing
 * view visibility, and a press-to-speak listener drives a VoiceRecorder while a screen wake lock
 * is held. loadData reads chatType from setupViews and uses the views bound in initViews, so it
 * depends on both having run first.
 */
package com.quanelin.android.health.mimc.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.chatuidemo.adapter.AudioPlayer;
import com.quanelin.android.health.chatuidemo.adapter.ExpressionAdapter;
import com.quanelin.android.health.adapter.ViewPagerAdapter;
import com.quanelin.android.health.chatuidemo.activity.AlertDialog;
import com.quanelin.android.health.chatuidemo.activity.ImageGridActivity;
import com.quanelin.android.health.utils.StorageUtils;
import com.quanelin.android.health.chatuidemo.utils.SmileUtils;
import com.quanelin.android.health.chatuidemo.widget.ExpandGridView;
import com.quanelin.android.health.chatuidemo.widget.PasteEditText;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.mimc.adapter.ChatMsgAdapter;
import com.quanelin.android.health.mimc.bean.ChatMsg;
import com.quanelin.android.health.mimc.bean.HistoryMsg;
import com.quanelin.android.health.mimc.bean.Msg;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.mimc.user.MimcSessionManager;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.FileUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 说明：用户之间的聊天界面
 */
public class ChatActivity extends BaseActivity implements OnClickListener, UserManager.ChatCallback {

    /**
     * Returns the static INSTANCE. It is set in setupViews and onResume and cleared in onStop and onDestroy, so
     * it is null while this screen is stopped.
     */
    public static ChatActivity getInstance() {
        return INSTANCE;
    }

    /**
     * Set in loadData; its login id is sent as fromAccount in every history request.
     */
    private KYunHealthApplication appInstance;
    /**
     * 聊天用户ID
     */
    private String chatUserId;
    /**
     * Also used as the Context for toasts and for the contacts DAO in onResume, so those calls
     * depend on it having been set by setupViews or onResume.
     */
    public static ChatActivity INSTANCE = null;

    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult.
     * Camera, gallery, video and file each have their own code, so results can be told apart.
     */
    public static final int REQUEST_LOCATION = 14;
    public static final int REQUEST_CONTACT = 15;
    public static final int REQUEST_SHARE = 16;
    public static final int REQUEST_PICK_AUDIO = 17;
    /**
     * 拍摄图片
     */
    public static final int REQUEST_CAMERA = 18;
    /**
     * 相册图片
     */
    public static final int REQUEST_PICK_IMAGE = 19;
    public static final int REQUEST_GALLERY = 20;
    public static final int REQUEST_PREVIEW = 21;
    /**
     * 本地视频
     */
    public static final int REQUEST_VIDEO = 23;
    /**
     * 文件
     */
    public static final int REQUEST_FILE = 24;
    public static final int REQUEST_PAY = 25;

    public static final int ACTION_SEND_TEXT = 1;
    /**
     * 清空历史消息
     */
    public static final int REQUEST_CLEAR_HISTORY = 2;
    public static final int ACTION_COPY = 3;
    public static final int ACTION_DELETE = 4;
    public static final int ACTION_FORWARD = 5;
    public static final int ACTION_RESEND = 6;
    /**
     * 返回结果码：关闭当前聊天界面
     */
    public static final int RESULT_CODE_FINISH_CHAT = 7;
    /**
     * 单聊
     */
    public static final int CHAT_TYPE_SINGLE = 1;
    /**
     * 群聊
     */
    public static final int CHAT_TYPE_GROUP = 2;
    /**
     * 聊天室
     */
    public static final int CHAT_TYPE_CHATROOM = 3;
    /**
     * 图像消息前缀
     */
    public static final String IMAGE_MESSAGE_PREFIX = "EASEMOBIMG";

    /**
     * REQUEST_CODE_* values share one numbering with the REQUEST_* and ACTION_* constants above.
     * Several values repeat across groups, so a request code must be matched together with the
     * branch that started it.
     */
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    private static final int REQUEST_CODE_PICK_LOCATION = 4;
    /**
     * Only this code and REQUEST_CODE_COPY_AND_PASTE among the REQUEST_CODE_* group are tested in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    public static final int REQUEST_CODE_TEXT = 5;
    public static final int REQUEST_CODE_VOICE = 6;
    public static final int REQUEST_CODE_PICTURE = 7;
    public static final int REQUEST_CODE_SEND_LOCATION = 8;
    public static final int REQUEST_CODE_VOICE_CALL = 9;
    public static final int REQUEST_CODE_FILE = 10;
    /**
     * 粘贴剪切板内容
     */
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_PICK_VIDEO = 12;
    public static final int REQUEST_CODE_VIDEO_CALL = 13;

    public String currentMessageId;

    // 群组信息
    public EMGroup group;
    private ActionBar actionBar;
    private static final String TAG = "ChatActivity";

    /**
     * Created in setListeners and acquired when press-to-speak goes down. It is released on finger
     * up, on a recording failure and in onPause. Each release is guarded by isHeld, because
     * releasing a reference-counted wake lock that is not held throws.
     */
    private PowerManager.WakeLock wakeLock;

    private View recordingContainer;
    private ImageView micImage;
    private TextView recordingHint;
    private ListView messageListView;
    private PasteEditText inputEditText;

    private View keyboardModeButton;
    private View voiceModeButton;
    private View sendButton;
    private View pressToSpeakButton;
    private ViewPager expressionPager;
    private LinearLayout faceContainer;
    private LinearLayout buttonContainer;
    private ImageView locationButton;

    private ImageView emoticonNormalIcon;
    private ImageView emoticonCheckedIcon;
    private ProgressBar loadMoreProgress;
    private RelativeLayout inputBarLayout;
    private Button moreButton;
    private View moreContainer;
    private ImageView voiceCallButton;
    private ImageView videoCallButton;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 权限请求
     */
    private com.tbruyelle.rxpermissions2.RxPermissions permissionRequester;


    /**
     * 剪切板管理
     */
    private ClipboardManager clipboardManager;
    private int pendingActionCode;
    /**
     * 拍照后的本地文件
     */
    private File cameraImageFile;

    /**
     * 聊天类型
     */
    private int chatType;
    /**
     * 语音录制器
     */
    private VoiceRecorder voiceRecorder;
    /**
     * 消息列表adapter
     */
    private ChatMsgAdapter messageAdapter;
    /**
     * 表情名称列表
     */
    private List<String> smileyNames;
    /**
     * 录音动画
     */
    private Drawable[] recordAnimFrames;

    /**
     * VoiceRecorder receives this handler in setListeners and posts messages whose what field
     * indexes recordAnimFrames. With the 14 frames built there, what must stay in 0..13.
     */
    @SuppressLint("HandlerLeak")
    /**
     * 录音动画绘制 handler
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            micImage.setImageDrawable(recordAnimFrames[msg.what]);
        }
    };
    /**
     * 历史消息查询的时间戳
     */
    private String lastTimestamp;
    /**
     * Page size sent as count. A reply of exactly this many messages is also the only case treated
     * as "there may be older messages".
     */
    private final int maxHistoryCount = 20;

    /**
     * An index of -1 only appends newMsg. Any other index first removes the entry at that position
     * and then appends, so a replaced message moves to the bottom. For example, with 5 messages
     * and index 2, the old third entry is removed and newMsg becomes position 4.
     */
    @Override
    public void onChatMessage(final ChatMsg newMsg, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside runOnUiThread because messageList is read by the adapter on the UI
                // thread and notifyDataSetChanged must be called there.
                if (index != -1) {
                    messageList.remove(index);
                }
                messageList.add(newMsg);
                messageAdapter.notifyDataSetChanged();
                messageListView.setSelection(messageList.size() - 1);
            }
        });
    }

    /**
     * The status is only shown as a toast, which needs the UI thread.
     */
    @Override
    public void onOnlineStatusChanged(MIMCConstant.OnlineStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnlineStatus(status);
            }
        });
    }

    /**
     * Server acks are only logged; messageList is not updated from them here.
     */
    @Override
    public void onServerAck(MIMCServerAck message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.logDebugWithTag(TAG, "onHandleServerAck" + message.getDesc());
            }
        });
    }


    @Override
    public void onQueryResult(final String toAppAccount, final boolean onlineStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 发送消息超时
     *
     * @param mimcMessage
     */
    @Override
    public void onMessageTimeout(final MIMCMessage mimcMessage) {
        // A timeout only shows a toast; the message already in messageList is left as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(INSTANCE, "发送超时");
            }
        });
    }

    /**
     * Any status other than ONLINE, whatever its kind, shows the logged-out message.
     */
    public void showOnlineStatus(MIMCConstant.OnlineStatus status) {
        if (status == MIMCConstant.OnlineStatus.ONLINE) {
            ToastUtil.showToast(this, "聊天服务器登录成功");
        } else {
            ToastUtil.showToast(this, "您已掉线,请重新登录");
        }
    }


    /**
     * 历史聊天信息
     */
    private List<ChatMsg> messageList = new ArrayList<>();
    /**
     * 待添加集合
     */
    private List<ChatMsg> pendingHistoryList = new ArrayList<>();
    /**
     * 是否有更多消息
     */
    private boolean hasMoreHistory = true;
    /**
     * 是否正在加载聊天消息
     */
    private boolean isLoadingHistory;

    public boolean isHistoryLoaded;
    /**
     * 加载历史消息
     */
    protected void loadChatHistory() {
        // Without a network only a toast is shown. isLoadingHistory stays false and the spinner is
        // not stopped here, so the caller's own setRefreshing(false) turns the spinner off.
        if (NetworkUtils.isNetworkAvailable(INSTANCE)) {
            isLoadingHistory = true;
            // Asks for at most maxHistoryCount TEXT messages between the login account and
            // chatUserId, dated before lastTimestamp. Write and read timeouts are 600000 ms, which
            // is ten minutes.
            HttpUtils.post(ApiConfig.STATIC_HOST + "/rest/sendMessage/chatHistory").addParams("fromAccount", appInstance.getLoginId())
                    .addParams("toAccount", chatUserId).addParams("utcToTime", lastTimestamp).addParams("count", "" + maxHistoryCount)
                    .addParams("bizType", "TEXT").addParams("extra", "").build().writeTimeOut(600000).readTimeOut(600000).execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);

                }

                // Clears the loading flag and the spinner so a later pull can retry with the same
                // lastTimestamp.
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    isLoadingHistory = false;
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtil.showToastResource(ChatActivity.this, R.string.ky_toast_net_failed_again);

                }

                @Override
                public void onResponse(String response, int id) {
                    handleHistoryResponse(response, id);
                }

                // Parses one page and prepends it to messageList. Any exception inside the try,
                // such as malformed JSON, is only printed, and messageList is then left unchanged.
                public void handleHistoryResponse(String response, int id) {
                    DebugLog.logDebugWithTag(TAG, "历史消息:" + response);
                    isLoadingHistory = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // Cleared first so that only this page is inserted and its size can be used
                    // for the scroll position below.
                    pendingHistoryList.clear();
                    try {
                    Gson gson = new Gson();
                    ServerBaseEntity<HistoryMsg> basicEntity = gson.fromJson(response,
                            new TypeToken<ServerBaseEntity<HistoryMsg>>() {
                            }.getType());
                        // A null parse result, for example from an empty body, gives a generic
                        // server-error toast.
                        if (basicEntity == null)
                            ToastUtil.showToastResource(INSTANCE, R.string.default_toast_server_back_error);
                        else if ("success".equals(basicEntity.getStatus())) {
                            HistoryMsg data = basicEntity.getData();
                            // An empty page returns without touching hasMoreHistory or
                            // lastTimestamp, so the next pull sends the same request again.
                            if (data == null || data.getMessages() == null || data.getMessages().size() <= 0) {
                                DebugLog.logDebug("没有更多聊天记录");
                                return;
                            }
                            // The server-supplied timestamp becomes the cursor (utcToTime) for the
                            // next, older page.
                            lastTimestamp = (data.getTimestamp());
                            // Example: a page of 20 keeps hasMoreHistory true, while a page of 13
                            // sets it false. After that, the refresh listener only shows the
                            // no-more-messages toast.
                            if (data.getMessages().size() == maxHistoryCount) {
                                hasMoreHistory = true;
                            } else {
                                hasMoreHistory = false;
                            }
                            for (HistoryMsg.MessagesBean messagesBean : data.getMessages()) {
                                if (messagesBean != null) {
                                    ChatMsg chatMsg = new ChatMsg();
                                    Msg msg = new Msg();
                                    // The payload is Base64 text. The decoded bytes are turned
                                    // into a string with the platform default charset and tried as
                                    // a JSON Msg.
                                    String payLoadJson = new String(Base64.decode(messagesBean.getPayload(), Base64.DEFAULT));
                                    Msg parseMsg;
                                    // If the decoded text is not a Msg JSON object, the raw
                                    // decoded bytes themselves are used as the payload.
                                    try {
                                        parseMsg = JSON.parseObject(payLoadJson, Msg.class);
                                    } catch (Exception e) {
                                        parseMsg = new Msg();
                                        parseMsg.setPayload(Base64.decode(messagesBean.getPayload(), Base64.DEFAULT));
                                    }
                                    // A message whose payload ends up null or empty stops the
                                    // loop. Messages before it in the page are still inserted; the
                                    // rest of the page is not.
                                    if (parseMsg.getPayload() == null || parseMsg.getPayload().length == 0) {
                                        break;
                                    }
                                    // The server sequence serves as the message id. A ts that is
                                    // not a number throws NumberFormatException, which reaches the
                                    // outer catch and drops the whole page.
                                    msg.setMsgId(messagesBean.getSequence());
                                    msg.setPayload(parseMsg.getPayload());
                                    msg.setTimestamp(Long.parseLong(messagesBean.getTs()));
                                    chatMsg.setBizType(messagesBean.getBizType());
                                    chatMsg.setFromAccount(messagesBean.getFromAccount());
                                    // Every history entry is marked as a single chat, whatever
                                    // chatType is.
                                    chatMsg.setSingle(true);
                                    chatMsg.setMsg(msg);
                                    pendingHistoryList.add(chatMsg);
                                }
                            }
                            // Inserted at the head in server order, so older pages sit above what
                            // is already shown.
                            messageList.addAll(0, pendingHistoryList);
                            messageAdapter.notifyDataSetChanged();
                            // When the list held messages before this page, the selection goes to
                            // the last inserted row, which is the row just above the earlier top.
                            // For example, 20 old + 20 new = 40 selects index 19. On a first load
                            // of 12 messages the list jumps to the bottom, index 11.
                            if (messageList.size() > maxHistoryCount) {
                                messageListView.setSelection(pendingHistoryList.size() - 1);
                            } else {
                                messageListView.setSelection(messageList.size() - 1);
                            }
                        } else {
                            // Any status other than "success" shows the server's own error text.
                            ToastUtil.showToast(INSTANCE, basicEntity.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(INSTANCE, R.string.ky_toast_net_failed_again);
        }
    }


    /**
     * 消息列表绘制
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initMessageAdapter() {
        // 显示消息
        messageAdapter = new ChatMsgAdapter(getApplicationContext(), messageList, chatUserId);
        // Each change to messageList elsewhere is followed by notifyDataSetChanged on this
        // adapter.
        messageListView.setAdapter(messageAdapter);
        // Touching the list closes the keyboard and every input panel, and restores the plain
        // emoticon icon.
        messageListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                moreContainer.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                // Returning false lets the ListView still handle the touch for scrolling and item
                // clicks.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning RESULT_CODE_FINISH_CHAT closes this chat and passes RESULT_OK
        // to this screen's caller. This is checked before any requestCode.
        if (resultCode == RESULT_CODE_FINISH_CHAT) {
            setResult(RESULT_OK);
            finish();
            return;
        } else if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                default:
                    break;
            }

        }
        // All branches below run only on RESULT_OK, so cancelled pickers and dialogs change
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CLEAR_HISTORY) { // 清空消息
                // Clears the conversation stored by EMChatManager for chatUserId; messageList and
                // the adapter are not touched here.
                EMChatManager.getInstance().clearConversation(chatUserId);
            } else if (requestCode == REQUEST_CAMERA) {
                if (cameraImageFile != null && cameraImageFile.exists()) {
                }
            } else if (requestCode == REQUEST_VIDEO) {
                data.getIntExtra("dur", 0);
                // The picked video path comes from the "path" extra set by ImageGridActivity. The
                // thumbnail is written to a new "thvideo" file, named with the current millis, in
                // the image directory.
                String videoPath = data.getStringExtra("path");
                File file = new File(PathUtil.getInstance().getImagePath(), "thvideo"
                        + System.currentTimeMillis());
                Bitmap bitmap = null;
                FileOutputStream fos = null;
                try {
                    // The parent directory is created first, because FileOutputStream fails when
                    // the directory is missing.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // createVideoThumbnail returns null when the file cannot be read. In that case
                    // the bundled video icon is compressed instead, as a JPEG at quality 100.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (bitmap == null) {
                        EMLog.d("chatactivity", "problem load video thumbnail bitmap,use default icon");
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_video_icon);
                    }
                    fos = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed and the bitmap recycled whether or not writing
                    // succeeded.
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

            } else if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null && data.getData() != null) {

                }
            } else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
                if (!TextUtils.isEmpty(clipboardManager.getText())
                        && clipboardManager.getText().toString().startsWith(IMAGE_MESSAGE_PREFIX)) {
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Message shown by both call buttons when EMChatManager is not connected.
        String st = getResources().getString(R.string.not_connect_to_server);
        int id = view.getId();
        if (id == R.id.btn_send) {
            // The send button is only visible while the input is non-empty (see the TextWatcher in
            // setListeners). The text is sent as bytes in the platform default charset with
            // bizType "TEXT", and the field is cleared at once.
            String s = inputEditText.getText().toString();
            UserManager.getInstance().sendMessage(chatUserId, s.getBytes(), "TEXT", -1);
            inputEditText.setText("");
        } else if (id == R.id.btn_take_picture) {
            // The RxPermissions request emits true only when all three permissions are granted;
            // otherwise nothing happens.
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(integer -> {
                        if (integer) {
                            takePicture();
                        }
                    });
        } else if (id == R.id.btn_picture) {
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(integer -> {
                        if (integer) {
                            pickImage();
                        }
                    });
        } else if (id == R.id.btn_location) {

        } else if (id == R.id.iv_emoticons_normal) { // 点击emoji表情
            // Opens the panel on its emoticon pages and swaps in the checked emoticon icon.
            moreContainer.setVisibility(View.VISIBLE);
            emoticonNormalIcon.setVisibility(View.INVISIBLE);
            emoticonCheckedIcon.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            faceContainer.setVisibility(View.VISIBLE);
            hideSoftKeyboard();
        } else if (id == R.id.iv_emoticons_checked) { // 点击emoji表情
            // Switches the open panel back from emoticons to the button grid.
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            emoticonCheckedIcon.setVisibility(View.INVISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
            moreContainer.setVisibility(View.GONE);

        } else if (id == R.id.btn_video) {
            // 点击视频
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(integer -> {
                        if (integer) {
                            // The result comes back to the REQUEST_VIDEO branch of
                            // onActivityResult, which reads the "path" extra.
                            Intent intent = new Intent(ChatActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent, REQUEST_VIDEO);
                        }
                    });

        } else if (id == R.id.btn_file) { // 点击文件
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(integer -> {
                        if (integer) {
                            pickFile();
                        }
                    });

        } else if (id == R.id.btn_voice_call) { // 点击语音电话
            // The button is disabled and the panel toggled only when connected. onResume enables
            // the button again.
            if (!EMChatManager.getInstance().isConnected())
                ToastUtil.showToast(this, st);
            else {
                voiceCallButton.setEnabled(false);
                toggleMore(null);
            }
        } else if (id == R.id.btn_video_call) { // 点击视频电话
            if (!EMChatManager.getInstance().isConnected())
                ToastUtil.showToast(this, st);
            else {
                videoCallButton.setEnabled(false);
                toggleMore(null);
            }
        }
    }

    /**
     * 照相获取图片
     */
    public void takePicture() {
        // Without mounted external storage only a toast is shown and cameraImageFile keeps its
        // previous value.
        if (!StorageUtils.isExternalStorageMounted()) {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            ToastUtil.showToast(getApplicationContext(), st);
            return;
        }
        // Named from the user's nickname plus the current millis. Kept in a field so
        // onActivityResult can check the file after the camera returns.
        cameraImageFile = new File(PathUtil.getInstance().getImagePath(), KYunHealthApplication.getInstance().getNickName()
                + System.currentTimeMillis() + ".jpg");
        cameraImageFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, cameraImageFile)), REQUEST_CAMERA);
    }

    /**
     * 选择文件
     */
    private void pickFile() {
        Intent intent;
        // Before KitKat a generic picker for any openable type is opened; from KitKat on, the
        // gallery image picker is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_FILE);
    }

    /**
     * 从相册选择图片
     */
    public void pickImage() {
        Intent intent;
        // Both branches return the chosen image under REQUEST_PICK_IMAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 切换到语音输入模式
     *
     * @param view
     */
    public void setModeVoice(View view) {
        // view is the voice-mode button itself. Hiding it and showing keyboardModeButton lets the
        // two mode buttons take turns.
        hideSoftKeyboard();
        inputBarLayout.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        keyboardModeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        pressToSpeakButton.setVisibility(View.VISIBLE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);

    }

    /**
     * 切换到键盘输入模式
     *
     * @param view
     */
    public void setModeKeyboard(View view) {

        // Restores the text bar and focuses it. The send button shows only if text remains from
        // before; otherwise moreButton keeps its current visibility.
        inputBarLayout.setVisibility(View.VISIBLE);
        moreContainer.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.VISIBLE);
        inputEditText.requestFocus();
        pressToSpeakButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(inputEditText.getText())) {
            sendButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 点击清空聊天记录
     *
     * @param view
     */
    public void emptyHistory(View view) {
        // AlertDialog returns RESULT_OK on confirm, which reaches the REQUEST_CLEAR_HISTORY branch
        // of onActivityResult.
        String st = getResources().getString(R.string.Whether_to_empty_all_chats);
        startActivityForResult(new Intent(this, AlertDialog.class)
                .putExtra("titleIsCancel", true).putExtra("msg", st).putExtra("cancel", true), REQUEST_CLEAR_HISTORY);
    }

    /**
     * 点击更多
     *
     * @param view
     */
    public void toggleMore(View view) {
        // Three states: a closed panel opens on the buttons; an open panel showing emoticons
        // switches to the buttons; an open panel showing buttons closes.
        if (moreContainer.getVisibility() == View.GONE) {
            EMLog.d(TAG, "more gone");
            hideSoftKeyboard();
            moreContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        } else {
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
            } else {
                moreContainer.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 点击编辑框获取焦点
     *
     * @param view
     */
    public void editClick(View view) {
        // Jumps to the newest row, and closes the panel if it is open, so the keyboard does not
        // sit on top of it.
        messageListView.setSelection(messageListView.getCount() - 1);
        if (moreContainer.getVisibility() == View.VISIBLE) {
            moreContainer.setVisibility(View.GONE);
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            emoticonCheckedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Press-to-speak: down starts recording, move updates the cancel hint, and up either sends or
     * discards. Only a true return on down makes the view receive the later move and up events.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without external storage the gesture is refused, and returning false stops
                    // further events for it.
                    if (!StorageUtils.isExternalStorageMounted()) {

                        String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                        ToastUtil.showToast(ChatActivity.this, st4);
                        return false;
                    }

                    try {
                        v.setPressed(true);
                        // The screen is kept on while recording. Any playing audio is stopped so
                        // it is not recorded.
                        wakeLock.acquire();
                        if (AudioPlayer.isPlaying)
                            AudioPlayer.currentPlayer.stop();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecording(null, chatUserId, getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        ToastUtil.showToastResource(ChatActivity.this, R.string.recoding_fail);
                        return false;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // getY is relative to the button, so a negative value means the finger has
                    // slid above its top edge, which arms cancelling.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.release_to_cancel));
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // The same test on release decides between discarding and stopping the
                    // recording.
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        voiceRecorder.discardRecording();

                    } else {
                        // stop recording
                        String st1 = getResources().getString(R.string.Recording_without_permission);
                        String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                        String st3 = getResources().getString(R.string.send_failure_please);
                        try {
                            // stopRecoding returns a length. A positive length takes the first
                            // branch, -1011 shows the no-permission message, and any other value
                            // shows the too-short message.
                            int length = voiceRecorder.stopRecoding();
                            if (length > 0) {

                            } else if (length == -1011) {
                                ToastUtil.showToast(getApplicationContext(), st1);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), st2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ChatActivity.this, st3);
                        }

                    }
                    return true;
                // Any other action, such as a cancel, hides the overlay and discards the
                // recording.
                default:
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    /**
     * 创建表情item
     *
     * @param page
     * @return
     */
    private View createExpressionPage(int page) {
        // Page 1 takes names 0..19 and page 2 takes names 20 to the end; any other page gets no
        // emoticons. smileyNames must hold at least 20 names, or subList throws.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        if (page == 1) {
            List<String> list1 = smileyNames.subList(0, 20);
            list.addAll(list1);
        } else if (page == 2) {
            list.addAll(smileyNames.subList(20, smileyNames.size()));
        }
        // Each page ends with a delete key. With 35 names, page 1 has 21 cells and page 2 has 16.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入框可见时，才可输入表情
                    if (keyboardModeButton.getVisibility() != View.VISIBLE) {

                        if (filename != "delete_expression") { // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class clz = Class.forName("com.quanelin.android.health.chatuidemo.utils.SmileUtils");
                            Field field = clz.getField(filename);
                            inputEditText.append(SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(inputEditText.getText())) {

                                // Deletes one token before the cursor. For "ab[x]" with the cursor
                                // at 5, the last "[" is at 2, so "[x]" is removed whole if
                                // SmileUtils knows it; otherwise only "]" is removed.
                                int selectionStart = inputEditText.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String body = inputEditText.getText().toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            inputEditText.getEditableText().delete(i, selectionStart);
                                        else
                                            inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    } else {
                                        // With no "[" before the cursor, only the single character
                                        // before it is removed.
                                        inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        return view;
    }

    /**
     * 得到表情名字
     *
     * @param length
     * @return
     */
    public List<String> buildSmileyNames(int length) {
        // Builds "ee_1" through "ee_<length>"; a length of 0 or less gives an empty list.
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= length; i++) {
            names.add("ee_" + i);
        }
        return names;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference and the callback so nothing reaches a destroyed screen.
        INSTANCE = null;
        UserManager.getInstance().setCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers as the callback after onStop cleared it, and re-enables the call buttons
        // that onClick disabled.
        INSTANCE = this;
        UserManager.getInstance().setCallback(INSTANCE);
        voiceCallButton.setEnabled(true);
        videoCallButton.setEnabled(true);
        // Each time the chat becomes visible, the MimcSessionManager sessions are cleared and the
        // contact row for chatUserId is updated through updateUnreadCount with true.
        MimcSessionManager.getInstance().clearAll();
        MIMCContactsDao mimcContactsDao = new MIMCContactsDao(INSTANCE);
        mimcContactsDao.updateUnreadCount(chatUserId, true);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // After stop, getInstance returns null and chat callbacks no longer reach this screen
        // until onResume sets them again.
        INSTANCE = null;
        UserManager.getInstance().setCallback(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the wake lock, stops playback and drops any recording in
        // progress. Errors while discarding are ignored.
        if (wakeLock.isHeld())
            wakeLock.release();
        if (AudioPlayer.isPlaying && AudioPlayer.currentPlayer != null) {
            AudioPlayer.currentPlayer.stop();
        }
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }


    @Override
    protected void setupViews() {
        // Set before anything else here, because the callback registered below passes the same
        // reference.
        INSTANCE = this;
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(KYunHealthApplication.getInstance().getDoctorName());
        // The back arrow hides the keyboard before finishing, using the default icon (-1).
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                hideSoftKeyboard();
                finish();
            }
        });
        actionBar.setViewPlusVisibility(true);
        // Defaults to single chat; only single chat loads history in loadData and on refresh.
        chatType = getIntent().getIntExtra("chatType", CHAT_TYPE_SINGLE);
        permissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        UserManager.getInstance().setCallback(INSTANCE);
    }

    @Override
    protected void initViews() {
        recordingContainer = findViewById(R.id.recording_container);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        messageListView = (ListView) findViewById(R.id.list);
        inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        inputBarLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        // Text mode is the start state, so the voice-mode button and the more button begin hidden.
        voiceModeButton.setVisibility(View.GONE);
        sendButton = findViewById(R.id.btn_send);
        pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
        expressionPager = (ViewPager) findViewById(R.id.vPager);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        locationButton = (ImageView) findViewById(R.id.btn_location);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        // Set to GONE and then to INVISIBLE below; the later INVISIBLE is the state that holds.
        emoticonCheckedIcon.setVisibility(View.GONE);
        loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
        moreButton = (Button) findViewById(R.id.btn_more);
        moreButton.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.INVISIBLE);
        moreContainer = findViewById(R.id.more);
        inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        voiceCallButton = (ImageView) findViewById(R.id.btn_voice_call);
        videoCallButton = (ImageView) findViewById(R.id.btn_video_call);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
    }


    @Override
    protected void setListeners() {
        // 录音动画
        recordAnimFrames = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14),};
        // 表情名称
        smileyNames = buildSmileyNames(35);
        // 表情页面
        List<View> views = new ArrayList<>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        views.add(gv1);
        views.add(gv2);
        expressionPager.setAdapter(new ViewPagerAdapter(views));
        inputBarLayout.requestFocus();
        // The recorder reports animation frames through voiceHandler.
        voiceRecorder = new VoiceRecorder(voiceHandler);
        pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });
        inputEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreContainer.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
            }
        });
        // Shows send and hides more as soon as any text is typed; clearing the text hides send
        // again.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light);
        // After a 1 s delay, history is loaded only when the top row is visible, no request is
        // running and more pages may exist. Otherwise the no-more-messages toast is shown.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 延时1秒
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (messageListView.getFirstVisiblePosition() == 0 && !isLoadingHistory && hasMoreHistory) {
                            try {
                                // 加载更多
                                if (chatType == CHAT_TYPE_SINGLE) {
                                    DebugLog.logDebugWithTag(TAG, "加载更多" + lastTimestamp);
                                    // loadChatHistory returns at once after queuing the request,
                                    // so the setRefreshing(false) below runs before the reply
                                    // arrives.
                                    loadChatHistory();
                                }
                            } catch (Exception e1) {
                                // A synchronous failure resets the flag and spinner, so the next
                                // pull can try again.
                                isLoadingHistory = false;
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                        } else {
                            ToastUtil.showToast(ChatActivity.this, getResources().getString(R.string.no_more_messages));
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        emoticonNormalIcon.setOnClickListener(this);
        emoticonCheckedIcon.setOnClickListener(this);

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // hideSoftKeyboard uses this manager, so no panel or touch handler that hides the keyboard
        // may run before this line.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 录音时保持屏幕唤醒
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the display on during recording; it is acquired only in
        // VoiceTouchListener.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }


    @Override
    protected void loadData() {
        appInstance = KYunHealthApplication.getInstance();
        // The first cursor is now in milliseconds as a string, so the first page is the newest
        // messages.
        lastTimestamp = String.valueOf(System.currentTimeMillis());
        // Read before the adapter is built, because ChatMsgAdapter is given chatUserId.
        chatUserId = getIntent().getStringExtra("userId");
        initMessageAdapter();
        if (chatType == CHAT_TYPE_SINGLE) {
            // The spinner is started by hand because this first load is not triggered by a pull.
            swipeRefreshLayout.setRefreshing(true);
            loadChatHistory();
        }
        DebugLog.logDebug("loadData" + chatUserId);
    }

    /**
     * 动态隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // Hides the keyboard from whichever view has focus. Nothing happens when no view has focus
        // or when the window mode equals SOFT_INPUT_STATE_HIDDEN.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 消息输入管理
     */
    private InputMethodManager inputMethodManager;



    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a second press leaves the screen.
        if (moreContainer.getVisibility() == View.VISIBLE) {
            moreContainer.setVisibility(View.GONE);
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            emoticonCheckedIcon.setVisibility(View.INVISIBLE);
        } else {

            super.onBackPressed();
        }

    }

    /**
     * 获取当前聊天用户Id
     *
     * @return
     */
    public String getChatUsername() {
        // Logs the id at error level on every call.
        DebugLog.logError("getToChatUsername" + chatUserId);
        return chatUserId;
    }

    /**
     * Gives other code the ListView so it can scroll or change the selection.
     */
    public ListView getMessageListView() {
        return messageListView;
    }
}
