/*
 * Shows the user's groups, each row with an icon, an optional manager badge, name, member count,
 * description and two tap targets. The info icon opens GroupInfoActivity and the ranking area
 * opens GroupRankingActivity, each passing the group's id as an intent extra under the key
 * "groupId". An isMaster of "0" marks a group the user manages and shows the badge, and a top of
 * "0" tints the row background. A missing icon, name or description falls back to a default
 * drawable or fixed placeholder text.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.GroupInfoActivity;
import com.quanelin.android.health.activity.GroupRankingActivity;
import com.quanelin.android.health.entity.GroupListEntity;
import com.quanelin.android.health.utils.StringValidator;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    private List<GroupListEntity> groups = new ArrayList<>();
    private Context context;

    public MyGroupAdapter(Context context, List<GroupListEntity> groups) {
        this.context = context;
        this.groups = groups;
    }


    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the group entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mygroup_list, null);
            holder = new ViewHolder();
            //群排行
            holder.rankingLayout = (LinearLayout) convertView.findViewById(R.id.group_ranking);
            holder.groupIcon = (CircleImageView) convertView.findViewById(R.id.my_group_item_icon);
            holder.managerBadge = (ImageView) convertView.findViewById(R.id.my_group_item_icon_head);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.memberCount = (TextView) convertView.findViewById(R.id.group_num);
            holder.introduction = (TextView) convertView.findViewById(R.id.group_introduction);
            holder.infoButton = (ImageView) convertView.findViewById(R.id.group_info);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupListEntity groupsBean = groups.get(position);
        //群图标处理
        holder.managerBadge.setVisibility(View.INVISIBLE);
        holder.groupIcon.setImageBitmap(null);
        // Four cases: no avatar and manager loads the manager drawable with the badge; no avatar
        // and member loads the member drawable; with an avatar both roles load the URL, and only
        // the manager gets the badge.
        if (StringValidator.isEmptyOrNull(groupsBean.getAvatar())) {
            if ("0".equals(groupsBean.getIsMaster())) {
                holder.managerBadge.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.home_group_icon_head_manage).centerCrop().into(holder.groupIcon);
            } else {
                Glide.with(context).load(R.drawable.home_group_icon_head_member).centerCrop().into(holder.groupIcon);
                holder.managerBadge.setVisibility(View.INVISIBLE);
            }
        } else {
            if ("0".equals(groupsBean.getIsMaster())) {
                holder.managerBadge.setVisibility(View.VISIBLE);
                Glide.with(context).load(groupsBean.getAvatar()).centerCrop().into(holder.groupIcon);
            } else {
                Glide.with(context).load(groupsBean.getAvatar()).centerCrop().into(holder.groupIcon);
                holder.managerBadge.setVisibility(View.INVISIBLE);
            }
        }
        if (StringValidator.isEmptyOrNull(groupsBean.getGroupName())) {
            holder.groupName.setText("还没有群名称");
        } else {
            holder.groupName.setText(groupsBean.getGroupName());
        }
        // For example, a member number of 12 shows as "[12人]".
        holder.memberCount.setText("[" + groupsBean.getMemberNumber() + "人]");
        if (StringValidator.isEmptyOrNull(groupsBean.getGroupDesc())) {
            holder.introduction.setText("还没有群简介。");
        } else {
            holder.introduction.setText(groupsBean.getGroupDesc());
        }
        // Listeners are set again on every bind; they capture the final groupsBean, so a tap opens
        // the group this row now shows.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("groupId", groupsBean.getGroupId());
                intent.setClass(context, GroupInfoActivity.class);
                context.startActivity(intent);
            }
        });
        // Here the id travels in a Bundle added through putExtras, which ends up under the same
        // "groupId" extra key as the info button's putExtra.
        holder.rankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupRankingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupsBean.getGroupId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Both branches set a colour so a recycled row never keeps the pinned tint of another
        // group.
        if ("0".equals(groupsBean.getTop())) {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.ky_color_group_top_f7fff2));
        } else {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.default_white));
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout, rankingLayout;
        CircleImageView groupIcon;
        ImageView managerBadge;
        TextView groupName;
        TextView memberCount;
        TextView introduction;
        ImageView infoButton;
    }
}
