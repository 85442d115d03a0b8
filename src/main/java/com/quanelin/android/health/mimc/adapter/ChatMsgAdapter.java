/*
 * Feeds a chat list view from a message list, picking a sent or received bubble layout by
 * comparing each message's sender with the logged-in account read at construction. getView
 * inflates a row when none is recycled, caches its child views in a holder kept as the row's tag,
 * then fills in emoji-rendered text, an avatar and a time label. The list is held by reference, so
 * the caller's later changes show on the next redraw. A sent message flagged as acked shows a
 * status icon whose tap resends its text to the peer account.
 */
package com.quanelin.android.health.mimc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.chatuidemo.utils.AvatarLoader;
import com.quanelin.android.health.chatuidemo.utils.DateUtils;
import com.quanelin.android.health.chatuidemo.utils.SmileUtils;
import com.quanelin.android.health.mimc.bean.ChatMsg;
import com.quanelin.android.health.mimc.user.MessageTypes;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.ToastUtil;
import com.xiaomi.mimc.common.MIMCConstant;

import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

    private static final String TAG = ChatMsgAdapter.class.getSimpleName();

	// 区别出收到和发送的消息
	public static final int VIEW_TYPE_RECEIVE = 0;
	/**
	 * Values are 0 and 1 because getViewTypeCount returns 2 and a list view expects types from 0
	 * to count minus one.
	 */
	public static final int VIEW_TYPE_SEND = 1;

    /**
     * Captured once in the constructor; messages whose from-account equals it render as sent.
     */
    private String currentAccount = "";
    private Context context;
	private LayoutInflater inflater;
	private List<ChatMsg> messages;
	/**
	 * Conversation partner; resent text goes to this account.
	 */
	private String peerAccount = "";

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}


	public ChatMsgAdapter(Context context, List<ChatMsg> messages, String account) {

		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.messages = messages;
		peerAccount = account;
        currentAccount = UserManager.getInstance().getAccount();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return messages != null ? messages.size() : 0;
	}

    /**
     * 根据位置获取对应的消息
     *
     * @param position
     * @return
     */
	public ChatMsg getMessage(int position) {
		return messages.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids follow the row position, not the message, so they shift when messages are inserted
		// above.
		return position;
	}


	@Override
	public int getViewTypeCount() {
		// 发送和收到两种不同的布局
		return 2;
	}


	/**
	 * 获取当前类型消息对应的布局类型
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {
		// For example, a message from "alice" while currentAccount is "alice" returns
		// VIEW_TYPE_SEND (1); any other sender returns VIEW_TYPE_RECEIVE (0).
		ChatMsg msg = messages.get(position);

        //根据消息的发送方返回不同的类型
        return msg.getFromAccount().equals(currentAccount) ? VIEW_TYPE_SEND : VIEW_TYPE_RECEIVE;
    }

    /**
     * 渲染布局
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SentHolder sentHolder;
        ReceivedHolder receivedHolder;
        final ChatMsg msg = messages.get(position);
        String bizType = msg.getBizType();
        // The payload bytes are decoded with the platform default charset, as in the display code
        // below.
        DebugLog.logDebugWithTag(TAG, "payload==" + new String(msg.getMsg().getPayload()) + "mAccount==" + currentAccount);

        //如果convertView为空就新加载一个
        if (convertView == null) {
            //根据消息的发送方渲染不同的布局
            if (getItemViewType(position) == VIEW_TYPE_SEND) {
                convertView = inflater.inflate(R.layout.chat_send_text, null);
                sentHolder = new SentHolder();

                //渲染不同类型的消息布局
                switch (bizType) {
                    case MessageTypes.TYPE_TEXT:
                        sentHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time_chat);
                        sentHolder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        sentHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status_send);
                        sentHolder.ackText = (TextView) convertView.findViewById(R.id.tv_ack_send);
                        sentHolder.deliveredText = (TextView) convertView.findViewById(R.id.tv_delivered_send);
                        sentHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_send);
                        sentHolder.content = (TextView) convertView.findViewById(R.id.tv_content_send);
                        break;
                }
                receivedHolder = null;
                // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
                convertView.setTag(sentHolder);
            } else {
                convertView = inflater.inflate(R.layout.chat_received_text, null);
				receivedHolder = new ReceivedHolder();
                switch (bizType) {
                    case MessageTypes.TYPE_TEXT:
                    	receivedHolder.time = (TextView) convertView.findViewById(R.id.tv_timestamp_receive);
                        receivedHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_receive);
						receivedHolder.content = (TextView) convertView.findViewById(R.id.tv_content_receive);
                        receivedHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_receive);
                        break;
                }
				sentHolder = null;
				convertView.setTag(receivedHolder);
			}

        } else {
        	// The list view recycles rows per view type, so the tag's holder class matches the
        	// type computed here.
        	if(getItemViewType(position) == VIEW_TYPE_SEND) {
        		sentHolder = (SentHolder) convertView.getTag();
				receivedHolder = null;
            } else {
            	sentHolder = null;
                receivedHolder = (ReceivedHolder) convertView.getTag();
            }
        }

        //展示消息
        if (getItemViewType(position) == VIEW_TYPE_SEND) {
        	// The sending spinner is hidden on every bind, including recycled rows.
        	sentHolder.sendingProgress.setVisibility(View.GONE);
            setSmileText(sentHolder.content, new String(msg.getMsg().getPayload()));
            // Sent rows use the application's shared avatar; received rows use the doctor photo
            // URL.
            loadAvatar(KYunHealthApplication.getInstance().getShareAvatar(),sentHolder.avatar);
            setTimeLabel(sentHolder.timeText, msg.getMsg().getTimestamp(), position);
            // Visibility and listener are reset on each bind so a recycled row never keeps the
            // previous message's icon or resend target.
            if (msg.isAck()) {
                sentHolder.statusIcon.setVisibility(View.VISIBLE);
                sentHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //重发消息
                        sendTextMessage(position, new String(msg.getMsg().getPayload()));
                    }
                });
            } else {
				sentHolder.statusIcon.setVisibility(View.GONE);
            }
        } else {
            setSmileText(receivedHolder.content, new String(msg.getMsg().getPayload()));
            loadAvatar(KYunHealthApplication.getInstance().getDoctorPhotoUrl(),receivedHolder.avatar);
            setTimeLabel(receivedHolder.time, msg.getMsg().getTimestamp(), position);
        }

        return convertView;
    }

    /**
     * 重新发送消息
     *
     * @param position
     * @param textContent
     */
	private void sendTextMessage(final int position, String textContent){
		// Resending needs the MIMC online status to be ONLINE; any other status, or none, only
		// shows a toast asking the user to log in again.
		if(UserManager.getInstance().getOnlineStatus()!=null &&UserManager.getInstance().getOnlineStatus()== MIMCConstant.OnlineStatus.ONLINE) {
            // The text is re-encoded with the default charset and sent as TEXT, together with the
            // row position.
            UserManager.getInstance().sendMessage(peerAccount, textContent.getBytes(),MessageTypes.TYPE_TEXT,position);
		}else{
			ToastUtil.showToast(context, "您已掉线,请重新登录");
		}
	}

	/**
	 * Holds the child views of a sent-message row; getView fills them only for TEXT messages.
	 */
	private class SentHolder {
		/**
		 *  发送文字消息以及通用属性
		 */
		ImageView avatar;
		TextView timeText;
		TextView statusText;
		TextView ackText;
		TextView content;
		TextView deliveredText;
		ProgressBar sendingProgress;
		ImageView statusIcon;
	}

	/**
	 * Holds the child views of a received-message row.
	 */
	private class ReceivedHolder {
		/**
		 * 收到的文字消息以及通用属性
		 */
        ImageView avatar;
        TextView userName;
        TextView time;
        TextView content;
    }

	/**
	 * The SPANNABLE buffer type keeps the emoji spans built by SmileUtils.
	 */
	private void setSmileText(TextView ev, String str) {
		ev.setText(SmileUtils.getSmiledText(context, str), TextView.BufferType.SPANNABLE);
	}

	/**
	 * The first row always shows its time; a later row hides it when DateUtils.isCloseEnough
	 * judges it close to the row before, e.g. row 3 is compared with row 2.
	 */
	private void setTimeLabel(TextView timeStampView, long timestamp , int position){
        if(position == 0 ){
            timeStampView.setText(DateUtils.formatTime(new Date(timestamp)));
            timeStampView.setVisibility(View.VISIBLE);
        }else{
            ChatMsg preChatMsg = null;
            // When position is not below the list size, no previous message is read and the label
            // is shown.
            if(position < messages.size()){
                preChatMsg = messages.get(position - 1);
            }
            if(preChatMsg != null && DateUtils.isCloseEnough(timestamp,preChatMsg.getMsg().getTimestamp())){
                timeStampView.setVisibility(View.GONE);
            }else{
                timeStampView.setText(DateUtils.formatTime(new Date(timestamp)));
                timeStampView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadAvatar(String mAvatar, ImageView mAvatarView){
        // Passes the default head-photo drawable along with the avatar URL.
        AvatarLoader.load(context, mAvatar, mAvatarView, R.drawable.kyun_more_head_photo_icon);
    }
}
