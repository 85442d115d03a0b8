/*
 * Shows four on/off switches for chat notification, sound, vibration and speaker. Each switch is
 * drawn as a pair of open/close icons, and exactly one icon of a pair is visible at a time.
 * initViews reads the current values from the ChatSettings held by ChatHelper's holder and sets
 * the icons to match. onClick flips a switch by checking which icon is visible. It then writes the
 * new value into the shared EMChatOptions, which it re-applies through EMChatManager, and into
 * ChatSettings. The icons are therefore the on-screen copy of the state and must stay in step with
 * ChatSettings for the next tap to go the right way.
 */
package com.quanelin.android.health.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.chatuidemo.ChatHelper;
import com.quanelin.android.health.chatuidemo.ChatSettings;
import com.quanelin.android.health.view.ActionBar;

public class ChattingSettingActivity extends BaseActivity {

	private ActionBar actionBar;
	/**
	 * Fetched once from EMChatManager in initViews. Every toggle changes this same object and
	 * hands it back through setChatOptions, so it must be fetched before any click.
	 */
	private EMChatOptions chatOptions;
	/**
	 * Read in initViews to pick the starting icons. onClick writes through a fresh lookup from the
	 * holder rather than through this field.
	 */
	ChatSettings chatSettings;
	private RelativeLayout notificationSwitchLayout;
	private RelativeLayout soundSwitchLayout;
	private RelativeLayout vibrateSwitchLayout;
	private RelativeLayout speakerSwitchLayout;

	/**
	 * Each open/close pair acts as one switch, and a visible open icon means on. onClick decides
	 * the new state from the open icon alone, so both icons of a pair must always be changed
	 * together.
	 */
	private ImageView openNotificationIcon;
	private ImageView closeNotificationIcon;
	private ImageView openSoundIcon;
	private ImageView closeSoundIcon;
	private ImageView openVibrateIcon;
	private ImageView closeVibrateIcon;
	private ImageView openSpeakerIcon;
	private ImageView closeSpeakerIcon;
	/**
	 * Detail texts that are hidden and shown together with the sound and vibrate rows when
	 * notification is switched off or on.
	 */
	private View notifyDetailFirst;
	private View notifyDetailSecond;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chatting_setting;
	}

	@Override
	protected void setupViews() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("\u804a\u5929\u8bbe\u7f6e");
		actionBar.setBackAction(new ActionBar.ActionBarAction() {

			@Override
			public int getIconRes() {
				return -1;
			}

			@Override
			public void onAction(View view) {
				actionBar.settDisplayBackAsUpEnabled(false);
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		notificationSwitchLayout = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		soundSwitchLayout = (RelativeLayout) findViewById(R.id.rl_switch_sound);
		vibrateSwitchLayout = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
		speakerSwitchLayout = (RelativeLayout) findViewById(R.id.rl_switch_speaker);

		openNotificationIcon = (ImageView) findViewById(R.id.iv_switch_open_notification);
		closeNotificationIcon = (ImageView) findViewById(R.id.iv_switch_close_notification);
		openSoundIcon = (ImageView) findViewById(R.id.iv_switch_open_sound);
		closeSoundIcon = (ImageView) findViewById(R.id.iv_switch_close_sound);
		openVibrateIcon = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
		closeVibrateIcon = (ImageView) findViewById(R.id.iv_switch_close_vibrate);
		openSpeakerIcon = (ImageView) findViewById(R.id.iv_switch_open_speaker);
		closeSpeakerIcon = (ImageView) findViewById(R.id.iv_switch_close_speaker);

		notifyDetailFirst = findViewById(R.id.textview1);
		notifyDetailSecond = findViewById(R.id.textview2);

		// The rows, not the icons, receive clicks, and onClick tells them apart by view id.
		notificationSwitchLayout.setOnClickListener(this);
		soundSwitchLayout.setOnClickListener(this);
		vibrateSwitchLayout.setOnClickListener(this);
		speakerSwitchLayout.setOnClickListener(this);

		// Both sources are read here: ChatSettings decides the starting icons, and chatOptions is
		// kept for onClick to change.
		chatOptions = EMChatManager.getInstance().getChatOptions();
		chatSettings = ChatHelper.ChatHelperHolder.getInstance().getChatSettings();
		// Each block shows the open icon when the stored flag is true and the close icon when it
		// is false. INVISIBLE keeps the hidden icon's space, so the row does not shift when it
		// flips.
		if (chatSettings.isNotificationEnabled()) {
			openNotificationIcon.setVisibility(View.VISIBLE);
			closeNotificationIcon.setVisibility(View.INVISIBLE);
		} else {
			openNotificationIcon.setVisibility(View.INVISIBLE);
			closeNotificationIcon.setVisibility(View.VISIBLE);
		}
		if (chatSettings.isSoundEnabled()) {
			openSoundIcon.setVisibility(View.VISIBLE);
			closeSoundIcon.setVisibility(View.INVISIBLE);
		} else {
			openSoundIcon.setVisibility(View.INVISIBLE);
			closeSoundIcon.setVisibility(View.VISIBLE);
		}
		if (chatSettings.isVibrateEnabled()) {
			openVibrateIcon.setVisibility(View.VISIBLE);
			closeVibrateIcon.setVisibility(View.INVISIBLE);
		} else {
			openVibrateIcon.setVisibility(View.INVISIBLE);
			closeVibrateIcon.setVisibility(View.VISIBLE);
		}
		if (chatSettings.isSpeakerEnabled()) {
			openSpeakerIcon.setVisibility(View.VISIBLE);
			closeSpeakerIcon.setVisibility(View.INVISIBLE);
		} else {
			openSpeakerIcon.setVisibility(View.INVISIBLE);
			closeSpeakerIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked row's id; any other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.rl_switch_notification:
			// A visible open icon means notification is on, so this branch turns it off. It hides
			// the sound and vibrate rows and both detail texts with GONE, which also removes their
			// space, then stores false in both the chat options and ChatSettings.
			if (openNotificationIcon.getVisibility() == View.VISIBLE) {
				openNotificationIcon.setVisibility(View.INVISIBLE);
				closeNotificationIcon.setVisibility(View.VISIBLE);
				soundSwitchLayout.setVisibility(View.GONE);
				vibrateSwitchLayout.setVisibility(View.GONE);
				notifyDetailFirst.setVisibility(View.GONE);
				notifyDetailSecond.setVisibility(View.GONE);
				chatOptions.setNotificationEnable(false);
				// The same options object is reused across toggles, so values set earlier for
				// sound, vibrate or speaker are sent again with every setChatOptions call.
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setNotificationEnabled(false);
			} else {
				// Turning notification back on only restores the rows and texts to VISIBLE. The
				// sound and vibrate values are not touched and keep whatever their icons show.
				openNotificationIcon.setVisibility(View.VISIBLE);
				closeNotificationIcon.setVisibility(View.INVISIBLE);
				soundSwitchLayout.setVisibility(View.VISIBLE);
				vibrateSwitchLayout.setVisibility(View.VISIBLE);
				notifyDetailFirst.setVisibility(View.VISIBLE);
				notifyDetailSecond.setVisibility(View.VISIBLE);
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setNotificationEnabled(true);
			}

			break;
		case R.id.rl_switch_sound:
			// Sound follows the same pattern as notification: it maps to setNoticeBySound and
			// ChatSettings.setSoundEnabled.
			if (openSoundIcon.getVisibility() == View.VISIBLE) {
				openSoundIcon.setVisibility(View.INVISIBLE);
				closeSoundIcon.setVisibility(View.VISIBLE);
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setSoundEnabled(false);
			} else {
				openSoundIcon.setVisibility(View.VISIBLE);
				closeSoundIcon.setVisibility(View.INVISIBLE);
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setSoundEnabled(true);
			}
			break;
		case R.id.rl_switch_vibrate:
			// Vibration maps to setNoticedByVibrate and ChatSettings.setVibrateEnabled.
			if (openVibrateIcon.getVisibility() == View.VISIBLE) {
				openVibrateIcon.setVisibility(View.INVISIBLE);
				closeVibrateIcon.setVisibility(View.VISIBLE);
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setVibrateEnabled(false);
			} else {
				openVibrateIcon.setVisibility(View.VISIBLE);
				closeVibrateIcon.setVisibility(View.INVISIBLE);
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setVibrateEnabled(true);
			}
			break;
		case R.id.rl_switch_speaker:
			// Speaker maps to setUseSpeaker and ChatSettings.setSpeakerEnabled.
			if (openSpeakerIcon.getVisibility() == View.VISIBLE) {
				openSpeakerIcon.setVisibility(View.INVISIBLE);
				closeSpeakerIcon.setVisibility(View.VISIBLE);
				chatOptions.setUseSpeaker(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setSpeakerEnabled(false);
			} else {
				openSpeakerIcon.setVisibility(View.VISIBLE);
				closeSpeakerIcon.setVisibility(View.INVISIBLE);
				chatOptions.setUseSpeaker(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				ChatHelper.ChatHelperHolder.getInstance().getChatSettings().setSpeakerEnabled(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; the switch states are rebuilt from ChatSettings in initViews.
		super.onSaveInstanceState(outState);
	}
}
