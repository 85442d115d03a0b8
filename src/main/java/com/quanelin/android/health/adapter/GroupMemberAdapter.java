/*
 * Lists group members with avatar, name, role icon and a selection check box. The mode string
 * fixed at construction picks how rows look: in mode "0" members whose isMaster is "0" get the
 * manager icon and no check box, while all others get the member icon and a visible check box. In
 * any other mode no check box shows and only the role icon differs. Each box's checked state comes
 * from the entity's flag, so selection is kept in the MemberDeleteEntity objects, not in the
 * views.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.MemberDeleteEntity;
import com.quanelin.android.health.utils.StringValidator;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public so callers can read the members, and their flags, directly.
     */
    public ArrayList<MemberDeleteEntity> members;
    private String mode;

    public GroupMemberAdapter(Context context, ArrayList<MemberDeleteEntity> members, String mode) {
        this.context = context;
        this.members = members;
        this.mode = mode;
    }

    /**
     * Swaps the list reference without a redraw; the caller must call notifyDataSetChanged.
     */
    public void setMembers(ArrayList<MemberDeleteEntity> members) {
        this.members = members;
    }

    /**
     * Clears the list object itself, which is also the list the caller passed in.
     */
    public void clearMembers() {
        members.clear();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled view; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_member_list, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.member_icon);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.roleIcon = (ImageView) convertView.findViewById(R.id.member_sort);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.iv_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberDeleteEntity entity = members.get(position);
        // Empty or null avatars load the default head drawable, which also overwrites an image
        // left by a recycled row.
        if (StringValidator.isEmptyOrNull(entity.getAvatar())) {
            Glide.with(context).load(R.drawable.home_consultant_icon_head04).centerCrop().into(holder.avatar);
        } else {
            Glide.with(context).load(entity.getAvatar()).centerCrop().into(holder.avatar);
        }
        holder.name.setText(entity.getName());
        // Mode "0" is the delete mode, where only non-manager members can be selected.
        if ("0".equals(mode)) {
            //删除模式
            if ("0".equals(entity.getIsMaster())) {
                holder.roleIcon.setBackgroundResource(R.drawable.home_group_img_manager);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.roleIcon.setBackgroundResource(R.drawable.home_group_img_member);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            if ("0".equals(entity.getIsMaster())) {
                holder.roleIcon.setBackgroundResource(R.drawable.home_group_img_manager);
            } else {
                holder.roleIcon.setBackgroundResource(R.drawable.home_group_img_member);
            }
        }
        // Set on every bind because a recycled check box would otherwise keep the state of the
        // member it showed before.
        holder.checkBox.setChecked(entity.isFlag());
        return convertView;
    }

    public class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public ImageView roleIcon;
        public CheckBox checkBox;
    }
}
