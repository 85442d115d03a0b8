/*
 * RecyclerView adapter for a doctor list. Each row shows the doctor's avatar loaded with Glide,
 * the name, a type label, and an unread-message badge on the chat icon. The badge count is read
 * from the local contacts database. Tapping the chat icon opens ChatActivity, but only while the
 * messaging user manager reports online, and first stores the doctor's name and photo on the
 * application object. Tapping the row opens DoctorOrderDetailActivity with the doctor in a bundle.
 * All binding reads the list handed to the constructor, which is held by reference.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.DoctorOrderDetailActivity;
import com.quanelin.android.health.entity.DoctorInfoEntity;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.mimc.ui.ChatActivity;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.utils.ToastUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.xiaomi.mimc.common.MIMCConstant;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends RecyclerView.Adapter {
	/**
	 * Replaced by the constructor's list. getItemCount and bindDoctor both read the list through
	 * this field.
	 */
	private List<DoctorInfoEntity> doctors = new ArrayList<DoctorInfoEntity>();
	private Context context;

	public DoctorAdapter(Context context, List<DoctorInfoEntity> doctors) {
		this.context = context;
		this.doctors = doctors;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {

		return createDoctorViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The cast holds because onCreateViewHolder only ever creates a DoctorViewHolder.
		bindDoctor((DoctorViewHolder) holder, position);

	}

	public DoctorViewHolder createDoctorViewHolder(
			ViewGroup parent, int viewType) {
		DoctorViewHolder doctorViewHolder = null;
		// attachToRoot is false, so the row gets layout params from the RecyclerView without being
		// added to it; the RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_doctor_list, parent, false);
		doctorViewHolder = new DoctorViewHolder(view);

		return doctorViewHolder;
	}

	public void bindDoctor(DoctorViewHolder holder, int position) {

		final DoctorInfoEntity doctor = doctors.get(position);

		holder.labelView.setText(doctor.getUserType());

		// Opens a new DAO and runs one query on each bind, and binding runs on the UI thread.
		holder.unreadBadge.setBadgeNumber(getUnreadCount2(doctor.getId()));

		holder.chatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = doctor.getId();
				// When offline, only a toast is shown. When online, the name and photo are set on
				// the application singleton before the chat starts, and the doctor also travels in
				// the intent under "doctor", with its id under "userId".
				if (UserManager.getInstance().getOnlineStatus() == MIMCConstant.OnlineStatus.ONLINE) {
					KYunHealthApplication.getInstance().setDoctorName(doctor.getName());
					KYunHealthApplication.getInstance().setDoctorPhotoUrl(doctor.getUserPhoto());
					Intent intent = new Intent();
					intent.putExtra("userId", id);
					intent.putExtra("doctor",doctor);
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtil.showToast(context, "账号异地登录或通讯连接失败!");
				}
			}

		});


		if (doctor.isSelected()) {
			String name = doctor.getName() + "    签约顾问";
			SpannableStringBuilder textSpanner = new SpannableStringBuilder(name);
			// The span has no font family, style 0, a text size of 32 pixels and the selected-text
			// colour. Its range begins four characters before the end, which covers exactly the
			// four-character suffix. For example, for the name "AB" the text is "AB    签约顾问", 10
			// characters long, and the span covers indexes 6 to 9.
			textSpanner.setSpan(new TextAppearanceSpan(null, 0, 32, ColorStateList.valueOf(context.getResources().
					getColor(R.color.base_info_select_text_color)), null), name.length() - 4, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.nameView.setText(textSpanner);
		} else {
			holder.nameView.setText(doctor.getName());
		}

		holder.doctorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doctor != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isPrivateDoctor", true);
					bundle.putSerializable("doctorInfo", doctor);
					intent.putExtras(bundle);
					intent.setClass(context, DoctorOrderDetailActivity.class);
					context.startActivity(intent);
				}

			}
		});
		// The placeholder shows until the photo loads, and dontAnimate turns off Glide's default
		// transition into the CircleImageView.
		com.bumptech.glide.Glide.with(context).load(doctor.getUserPhoto()).placeholder(R.drawable.ic_health_consultant_head_photo_new).dontAnimate().into(holder.avatarView);


	}


	/**
	 * A non-static inner class, so its constructor can use the adapter's context to build the
	 * badge.
	 */
	public class DoctorViewHolder extends RecyclerView.ViewHolder{

		TextView nameView;
		CircleImageView avatarView;
		TextView specialTitleView;
		TextView labelView;
		ImageView chatIcon;
		LinearLayout doctorLayout;
		q.rorbin.badgeview.Badge unreadBadge;

		public DoctorViewHolder(View itemView) {
			super(itemView);

			avatarView = (CircleImageView) itemView.findViewById(R.id.iv_doctor_avator);
			nameView = (TextView) itemView.findViewById(R.id.tv_health_doctor_name);
			labelView = (TextView) itemView.findViewById(R.id.tv_doctor_label);
			chatIcon = (ImageView) itemView.findViewById(R.id.iv_to_chat);
			doctorLayout = (LinearLayout) itemView.findViewById(R.id.ll_doctor);
			specialTitleView = (TextView) itemView.findViewById(R.id.tv_health_special_title);
			// The badge is created and attached to chatIcon once per holder. Each bind only
			// updates its number.
			unreadBadge = new q.rorbin.badgeview.QBadgeView(context).bindTarget(chatIcon);
			unreadBadge.setBadgeGravity(Gravity.END| Gravity.TOP);
			unreadBadge.setGravityOffset(13, true);
			unreadBadge.setBadgePadding(4, true);
		}
	}



	@Override
	public int getItemCount() {

		return doctors.size();
	}
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Returns 0 for a null or empty id. It also returns 0 when the DAO throws, because count
	 * starts at 0 and the exception is only printed.
	 */
	public int getUnreadCount2(String toUUID) {
		if( !TextUtils.isEmpty(toUUID) ) {


			int count = 0;
			try {
				MIMCContactsDao mimcContactsDao = new MIMCContactsDao(context);
				count = mimcContactsDao.getUnreadCount(toUUID);

				Log.e("ChatListAdapter", toUUID + "updateUnread: " + count);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return count;

		} else {
			return 0;
		}
	}


}
