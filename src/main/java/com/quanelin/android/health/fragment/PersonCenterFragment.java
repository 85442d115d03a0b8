/*
 * Drives the personal-center tab: it shows the user's points, collection count, group count,
 * display name, avatar, VIP icon, unread-message badge and daily sign-in label, and sends taps on
 * each row to a matching screen. The views always paint from getters on the application object.
 * loadUserInfo fetches the user record from the server, writes each field back into the
 * application and the local account table, and then repaints through refreshUserInfo. A refresh
 * runs whenever the fragment becomes visible, through onResume or through onHiddenChanged when the
 * host shows or hides the tab. Logout runs in a fixed order: it waits for the chat callback, then
 * clears push, database rows, preferences and session, and only then opens the login screen.
 */
package com.quanelin.android.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BeOpenedHealthConsultantActivity;
import com.quanelin.android.health.activity.ContainerActivity;
import com.quanelin.android.health.activity.EmptyActivity;
import com.quanelin.android.health.activity.EverydaySignActivity;
import com.quanelin.android.health.activity.FeedBackActivity;
import com.quanelin.android.health.activity.HealthPsqsActivity;
import com.quanelin.android.health.activity.HelpImgActivity;
import com.quanelin.android.health.activity.KyHealthActivity;
import com.quanelin.android.health.activity.LoginActivity;
import com.quanelin.android.health.activity.MyCollectActivity;
import com.quanelin.android.health.activity.MyGroupActivity;
import com.quanelin.android.health.activity.MyHealthConsultantActivity;
import com.quanelin.android.health.activity.MyMessageActivity;
import com.quanelin.android.health.activity.MyPhysicalExamActivity;
import com.quanelin.android.health.activity.MyPointActivity;
import com.quanelin.android.health.activity.SettingActivity;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.activity.personal.AlertPersonalInfoActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.IsVipEntity;
import com.quanelin.android.health.entity.PersonInfoEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.entity.SignEntity;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.SessionManager;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.BadgeView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Serves as the single click listener for every tappable view wired in initViews, and onClick
 * dispatches on the view id.
 */
public class PersonCenterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = PersonCenterFragment.class.getSimpleName();
    /**
     * Starts true and is cleared in onCreateView, so onHiddenChanged does no refresh or page
     * tracking before the views exist; nothing sets it back to true afterwards.
     */
    private boolean firstShow = true;

    private TextView pointView;
    private TextView collectView;
    private TextView groupView;
    private TextView nameView;
    private ImageView vipView;
    private CircleImageView avatarView;
    private BadgeView badgeView;
    /**
     * Created in initViews and registered and unregistered in onResume and onPause; the same
     * instance must be used for both calls, or unregisterReceiver will not match the registration.
     */
    private UnreadCountReceiver unreadReceiver;
    /**
     * Cached application singleton, assigned in initViews, so onClick, refreshUserInfo and
     * loadSignStatus depend on initViews having run first.
     */
    private KYunHealthApplication app;
    /**
     * Local broadcasts are delivered only inside this app process, which is where the unread-count
     * action is received.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private TextView signView;
    //    数据库操作对象
    private DataBaseManager dbManager;

    /**
     * The view is inflated with attachToRoot false because the fragment manager attaches the
     * returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_center, container, false);
        DebugLog.logDebugWithTag("PersonCenterFragment", "onCreateView");
        firstShow = false;
        // The manager is obtained from the application context, so it is not bound to the hosting
        // activity instance.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        initViews(view);
        return view;
    }

    /**
     * Wires every clickable row to this fragment, caches the text and image views that
     * refreshUserInfo and loadSignStatus write to, and creates, but does not register, the unread
     * receiver.
     */
    private void initViews(View v) {
        dbManager = DataBaseManager.getInstance();
        // The badge is anchored to the action-bar message button, so the unread count appears over
        // the same view that opens the message centre.
        badgeView = new BadgeView(getActivity(), (TextView) v.findViewById(R.id.actionbar_plus));
        badgeView.setTextSize(9);
        badgeView.setBadgeMargin(0, 0);
        app = KYunHealthApplication.getInstance();
        v.findViewById(R.id.llayout_person_center_point).setOnClickListener(this);
        v.findViewById(R.id.llayout_person_center_collect).setOnClickListener(this);
        v.findViewById(R.id.llayout_person_center_group_number).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_consultant).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_questionnaire).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_health_record).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_medical_report).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_feedback).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_setting).setOnClickListener(this);
        v.findViewById(R.id.actionbar_plus).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_appointment).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_followup_record).setOnClickListener(this);
        v.findViewById(R.id.rlayout_person_center_my_mediacal_record).setOnClickListener(this);

        pointView = (TextView) v.findViewById(R.id.tv_person_center_point_number);
        collectView = (TextView) v.findViewById(R.id.tv_person_center_collect_number);
        groupView = (TextView) v.findViewById(R.id.tv_person_center_group_number);
        nameView = (TextView) v.findViewById(R.id.tv_person_center_name);
        vipView = (ImageView) v.findViewById(R.id.imgView_person_center_vip);
        avatarView = (CircleImageView) v.findViewById(R.id.imgView_person_center_logo);
        vipView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // Only constructed here; registration waits for onResume so the receiver is active only
        // while the fragment is resumed.
        unreadReceiver = new UnreadCountReceiver();
        v.findViewById(R.id.go_sign).setOnClickListener(this);
        signView = (TextView) v.findViewById(R.id.sign);
        View logoutButton = v.findViewById(R.id.btn_person_center_logout);

        // The logout button gets a listener only when NumberUtils.isLogoutEnabled allows it;
        // otherwise it is GONE, takes no layout space, and its id never reaches onClick.
        if (NumberUtils.isLogoutEnabled(getActivity())) {
            logoutButton.setOnClickListener(this);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logDebugWithTag("PersonCenterFragment", "onHiddenChanged:" + hidden + "");
        // On a show, cached values are painted at once by refreshUserInfo, then loadUserInfo
        // fetches fresh ones and repaints when the response succeeds; on a hide only the analytics
        // page end is recorded.
        if (!firstShow) {
            if (!hidden) {
                com.umeng.analytics.MobclickAgent.onPageStart("PersonCenterFragment");
                refreshUserInfo();
                loadUserInfo();
                refreshUnreadCount();
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("PersonCenterFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebugWithTag("PersonCenterFragment", "onResume  isHidden:" + isHidden() + "");
        // A hidden tab still resumes with its activity, so the refresh and onPageStart run only
        // when visible; onPause checks the same condition, which keeps every page start matched by
        // a page end.
        if (!isHidden()) {
            com.umeng.analytics.MobclickAgent.onPageStart("PersonCenterFragment");
            refreshUserInfo();
            loadUserInfo();
            refreshUnreadCount();
        }
        // Registered on every resume, hidden or not, so badge updates still arrive while the tab
        // is hidden; the matching unregister is in onPause.
        broadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.quanelin.android.health.unreadCount"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            com.umeng.analytics.MobclickAgent.onPageEnd("PersonCenterFragment");
        }
        broadcastManager.unregisterReceiver(unreadReceiver);
    }

    /**
     * Reads the pending notification count from the application; any non-zero value is shown as
     * its decimal text (12 becomes "12"), and zero hides the badge.
     */
    private void refreshUnreadCount() {
        int count = KYunHealthApplication.getInstance().getNewNotiMessageCount();
        if (count != 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    private void refreshUserInfo() {
        pointView.setText(app.getShareGroupPoint());
        collectView.setText(app.getShareGroupCollect());
        groupView.setText(app.getShareGroupNumber());
        // Glide loads the avatar only when a URL is stored, using the consultant drawable as both
        // placeholder and error image; with no URL the separate "_head" drawable is set directly.
        if (!TextUtils.isEmpty(app.getShareAvatar())) {
            com.bumptech.glide.Glide.with(getActivity()).load(app.getShareAvatar()).placeholder(R.drawable.ic_be_opened_health_consultant).error(R.drawable.ic_be_opened_health_consultant).centerCrop().dontAnimate().into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.ic_be_opened_health_consultant_head);
        }
        // Prefers the chat nickname and falls back to the real name when the nickname is null or
        // empty; with nickname "" and real name "Li" the view shows "Li".
        nameView.setText(TextUtils.isEmpty(app.getChatNickName()) ? app.getShareRealName() : app.getChatNickName());
        // The VIP icon is shown only when the stored flag is the string "0"; any other value,
        // including null, hides it, and the constant-first equals cannot throw on null.
        vipView.setVisibility("0".equals(app.getShareIsVip()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            消息中心
            case R.id.actionbar_plus:
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
                break;
            case R.id.go_sign:
//                每日签到
                startActivity(new Intent(getActivity(), EverydaySignActivity.class));
                break;
            case R.id.imgView_person_center_logo:
                startActivity(new Intent(getActivity(), AlertPersonalInfoActivity.class));
                break;
//            vip 图标
            case R.id.imgView_person_center_vip:
//                去检测接口 判断是否是vip
                HttpUtils.post("/rest/vip/isVipNew").addParams("userId", app.getLoginId()).build()
                        .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                    }

                    // A null result from HttpUtils.parse is treated as an unreadable reply and
                    // shows the server-error toast; a non-"success" status shows the server's
                    // error message instead.
                    protected void handleResponse(String response, int id) {
                        ServerBaseEntity<IsVipEntity> entity
                                = HttpUtils.parse(response, new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                        }.getType());
                        Intent goIntent = new Intent();
                        if (entity == null) {
                            ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                        } else {
                            if ("success".equals(entity.getStatus())) {
                                goIntent.setClass(getActivity(), BeOpenedHealthConsultantActivity.class);
                                // The cast selects the Serializable overload of putExtra, so
                                // IsVipEntity has to be Serializable at runtime; the key
                                // "isVipEntity" is what the opened screen receives.
                                goIntent.putExtra("isVipEntity", (Serializable) entity.getData());
                                startActivity(goIntent);
                            } else {
                                ToastUtil.showToast(getActivity(), entity.getErrorMsg());
                            }
                        }
                    }
                });

                break;
            case R.id.llayout_person_center_collect:
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
                break;
//                用户名下的小组
            case R.id.llayout_person_center_group_number:
                getActivity().startActivity(new Intent(getActivity(), MyGroupActivity.class));
                break;
//            用户的积分
            case R.id.llayout_person_center_point:
                getActivity().startActivity(new Intent(getActivity(), MyPointActivity.class));
                break;
            case R.id.rlayout_person_center_my_consultant:
                // Sends the same VIP request as the icon tap, but wraps it in a progress dialog:
                // onBefore shows it before sending, and onAfter dismisses it after either the
                // response or the error path.
                HttpUtils.post("/rest/vip/isVipNew").addParams("userId", app.getLoginId()).build()
                        .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        DialogUtils.showProgress(getActivity(), true, R.string.ky_str_loading_hint);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        DialogUtils.dismissProgress();
                    }

                    protected void handleResponse(String response, int id) {
                        ServerBaseEntity<IsVipEntity> entity
                                = HttpUtils.parse(response, new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                        }.getType());
                        Intent goIntent = new Intent();
                        if (entity == null) {
                            ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                        } else {
                            if ("success".equals(entity.getStatus())) {
                                // Routes on the VIP record's status: "1" opens the
                                // opened-consultant screen with the record, "0" opens
                                // EmptyActivity, and "2" opens MyHealthConsultantActivity; any
                                // other value does nothing.
                                if ("1".equals(entity.getData().getStatus())) {
                                    goIntent.setClass(getActivity(), BeOpenedHealthConsultantActivity.class);
                                    goIntent.putExtra("isVipEntity", (Serializable) entity.getData());
                                    startActivity(goIntent);
                                } else if ("0".equals(entity.getData().getStatus())) {
                                    startActivity(new Intent(getActivity(), EmptyActivity.class));
                                } else if ("2".equals(entity.getData().getStatus())) {
                                    startActivity(new Intent(getActivity(), MyHealthConsultantActivity.class));
                                }
                            } else {
                                ToastUtil.showToast(getActivity(), entity.getErrorMsg());
                            }
                        }
                    }
                });
                break;
//            预约
            case R.id.rlayout_person_center_my_appointment:
                // A bound mobile number is required for appointments; when it is null or empty,
                // only a toast asking the user to bind one is shown.
                String Mobile = app.getShareMobile();
                if(!TextUtils.isEmpty(Mobile)){
                    // The base address comes from the "health.server" system property, or the
                    // built-in default, and userId and mobile are appended directly, so userId 42
                    // and mobile 123 give ".../reservation/home.html?userId=42&mobile=123".
                    String url = System.getProperty("health.server", "https://www.booking-portal.example") + "/reservation/home.html?userId="+app.getLoginId()+"&mobile="+Mobile;
                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title","我的预约");
                    bundle.putString("url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    Toast.makeText(app, "请先绑定手机号！", Toast.LENGTH_SHORT).show();
                }
                break;
//            健康问卷
            case R.id.rlayout_person_center_my_questionnaire:
                startActivity(new Intent(getActivity(), HealthPsqsActivity.class));
                break;
//            健康记录
            case R.id.rlayout_person_center_my_health_record:
                startActivity(new Intent(getActivity(), KyHealthActivity.class));
                break;
//            体检报告
            case R.id.rlayout_person_center_my_medical_report:
                startActivity(new Intent(getActivity(), MyPhysicalExamActivity.class));
                break;
//            个人中心 随访记录
            case R.id.rlayout_person_center_my_followup_record:
                // Follow-up records and medical records share ContainerActivity and differ only in
                // the "tag" extra, "followUp" here and "medical" below.
                Intent intentFollowRecord = new Intent(getActivity(), ContainerActivity.class);
                intentFollowRecord.putExtra("tag", "followUp");
                startActivity(intentFollowRecord);
                break;
//            医疗记录
            case R.id.rlayout_person_center_my_mediacal_record:
                Intent intentMedicalRecord = new Intent(getActivity(), ContainerActivity.class);
                intentMedicalRecord.putExtra("tag", "medical");
                startActivity(intentMedicalRecord);
                break;
            case R.id.rlayout_person_center_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.rlayout_person_center_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.btn_person_center_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the independent sign-status request first, then fetches the user record from "/user/"
     * plus the login id; when offline, both methods show their own toast, so two toasts appear.
     */
    private void loadUserInfo() {
        loadSignStatus();
        final KYunHealthApplication application = KYunHealthApplication.getInstance();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            HttpUtils.get("/user/" + application.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network errors are only printed, so the screen keeps the cached values
                    // without telling the user.
                    e.printStackTrace();
                }

                protected void handleResponse(String response, int id) {
                    BaseEntity<PersonInfoEntity> entity
                            = HttpUtils.parse(response, new TypeToken<BaseEntity<PersonInfoEntity>>() {
                    }.getType());
                    // A null parse result shows a one-button notice that the personal information
                    // could not be initialised; the confirm button only dismisses it.
                    if (entity == null) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                        confirmDialog.setTitleText("温馨提示");
                        confirmDialog.setMessage("初始化个人信息失败！");
                        confirmDialog.setConfirmText("知道了");
                        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(ConfirmDialog dialog) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    } else {
                        // On code "200", every field is copied into the application before
                        // refreshUserInfo runs, because refreshUserInfo reads only from the
                        // application getters; the avatar, nickname and VIP flag also go into the
                        // local account table.
                        if ("200".equals(entity.getCode())) {
                            PersonInfoEntity data = entity.getDetail();
                            application.setShareAvatar(data.getAvatar());
                            application.saveUserSexBirthday(data.getGender(), data.getBirthday());
                            application.setShareHeight(data.getHeight());
                            application.setShareWeight(data.getWeight());
                            application.setShareIsVip(data.getIsVip());
                            application.setShareSecurityId(data.getSecurityID());
                            application.setNickName(data.getNickName());
                            application.setShareEmail(data.getEmail());
                            application.setShareIdentityCard(data.getIdentityCard());
                            application.setShareRealName(data.getRealName());
                            application.setShareMobile(data.getMobile());
                            application.setShareGroupNumber(data.getGroupNumber());
                            application.setShareGroupPoint(data.getPoint());
                            application.setShareGroupCollect(data.getCollect());
                            AccountTableItem item = new AccountTableItem();
                            // The login id is trimmed before being used as the user id of the
                            // account row that UpdateAccountNickNameAndHead writes.
                            item.setUserId(application.getLoginId().trim());
                            item.setNickName(data.getNickName());
                            item.setHeadImg(data.getAvatar());
                            item.setIsVip(data.getIsVip());
                            DataBaseManager.getInstance().UpdateAccountNickNameAndHead(item);
                            refreshUserInfo();
                            // The help overlay with layout "7" opens only while the application's
                            // isHelpImgSeven flag is false and this tab is still visible, so a
                            // reply that arrives after switching tabs does not open it over
                            // another screen.
                            if (!KYunHealthApplication.getInstance().isHelpImgSeven() && !isHidden()) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), HelpImgActivity.class);
                                intent.putExtra("thisLayout", "7");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        } else {
                            // Any code other than "200" shows the server's description text in the
                            // same kind of one-button notice.
                            final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                            confirmDialog.setTitleText("温馨提示");
                            confirmDialog.setMessage(entity.getDescription());
                            confirmDialog.setConfirmText("知道了");
                            confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog) {
                                    confirmDialog.dismiss();
                                }
                            });
                            confirmDialog.show();
                        }
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(getActivity(), R.string.connect_failuer_toast);
        }
    }

    /**
     * Requests today's sign-in state for the login id; on code "200", an isSigned value of "0"
     * selects the person_center_signed text, and any other value, including null, selects
     * person_center_sign.
     */
    private void loadSignStatus() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            HttpUtils.get("/user/sign").addParams("userId", app.getLoginId()).build()
                    .execute(new StringCallback() {
                                 @Override
                                 public void onResponse(String response, int id) {
                                     handleResponse(response, id);
                                 }

                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                                 }

                                 private void handleResponse(String response, int id) {
                                     BaseEntity<SignEntity> entity
                                             = HttpUtils.parse(response, new TypeToken<BaseEntity<SignEntity>>() {
                                     }.getType());
                                     if (entity == null) {
                                         ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                                     } else {
                                         if ("200".equals(entity.getCode())) {
                                             SignEntity data = entity.getDetail();
                                             if ("0".equals(data.getIsSigned())) {
                                                 signView.setText(R.string.person_center_signed);
                                             } else {
                                                 signView.setText(R.string.person_center_sign);
                                             }
                                             data.getData();
                                         } else {
                                             ToastUtil.showToast(getActivity(), entity.getDescription());
                                         }
                                     }
                                 }
                             }
                    );
        } else {
            // The offline toast here uses a different string from the one in loadUserInfo.
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * 退出当前账号
     */
    private void showLogoutDialog() {
        // Builds a two-button confirm dialog with an empty title; cancel only dismisses it, while
        // confirm dismisses it, shows a progress dialog and starts logout through the chat call.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleText("");
        confirmDialog.setMessage("您确定要退出登录吗？");
        confirmDialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        confirmDialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        confirmDialog.setCancelButtonVisible(true);

        confirmDialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
                DialogUtils.showProgress(getActivity(), true, "正在退出...");
                // Calls loginChat with true and continues only from its callbacks; the callback
                // bodies move their work onto the main thread with runOnUiThread, because they
                // touch dialogs, toasts and activities.
                KYunHealthApplication.getInstance().loginChat(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stops push, then deletes the account row by login id ahead of
                                // the preference, NumberUtils and session clears that follow.
                                JPushInterface.stopPush(getActivity());
                                dbManager.DelAccountDataItem(app.getLoginId());
                                app.clearPlanPreferences();
                                app.clearLogPreferences();
                                clearLocalTables();
                                NumberUtils.clear(getActivity());
                                DialogUtils.dismissProgress();
                                // The step-counter service is stopped explicitly, so it does not
                                // keep running after logout.
                                getActivity().stopService(new Intent(getActivity(), StepService.class));//停止计步器服务
                                Intent iIntent = new Intent();
                                iIntent.setClass(getActivity(), LoginActivity.class);
                                SessionManager.getInstance().clear();
                                startActivity(iIntent);
                                // Finishing the host activity removes the logged-out screen from
                                // the back stack, so Back from the login screen does not return
                                // here.
                                getActivity().finish();
                            }
                        });
                    }

                    // Progress updates from the chat call are ignored; only success and error
                    // change the UI.
                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String message) {
                        // On failure the progress dialog is dismissed and the chat error message
                        // is appended to a failure toast; nothing has been cleared at this point,
                        // so the user stays logged in.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissProgress();
                                ToastUtil.showToast(getActivity(), "退出失败," + message);
                            }
                        });
                    }
                });
            }
        }).show();
    }

    /**
     * 退出登录后，清空本机部分数据表中的数据
     */
    private void clearLocalTables() {
        // The manager was cached in initViews; if it has been closed since then, a fresh instance
        // is fetched before deleting rows.
        if (dbManager.isClosed()) {
            dbManager = DataBaseManager.getInstance();
        }
        // Only these two tables are emptied here; the account row is removed separately in the
        // logout callback.
        dbManager.DelTableAllData("FITBAND_TABLE");
        dbManager.DelTableAllData("SPLASH_IMAGE_TABLE");
    }

    /**
     * Declared as an inner class so onReceive can call the fragment's refreshUnreadCount; the
     * action is checked again even though the registration filter already limits it to this
     * action.
     */
    class UnreadCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quanelin.android.health.unreadCount".equals(intent.getAction())) {
                refreshUnreadCount();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, the fragment is passed to the account manager's watch method.
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
