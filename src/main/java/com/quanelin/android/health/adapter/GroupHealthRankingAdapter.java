/*
 * Shows a group's health ranking, with one row per entity holding an avatar, a rank badge, the
 * name, a score in "分" and a like count with a praise button. getView binds each entity into a
 * recycled GroupRankingHolder and, while the network is up, wires the praise area to submitLike.
 * submitLike posts the like, then writes the count the server returns back into the entity and, if
 * the row still shows it, into the view. The position tag on likeNumText links the two, because
 * the reply can arrive after the row has been reused for another item.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GroupHealthRankingListEntity;
import com.quanelin.android.health.entity.LikeNumEntitiy;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GroupHealthRankingAdapter extends BaseAdapter {

    private Context context;
    private List<GroupHealthRankingListEntity> rankingList = new ArrayList<GroupHealthRankingListEntity>();

    private String userId;

    /**
     * The list is used as passed, so changes made to it appear after notifyDataSetChanged. userId
     * is sent with every like request.
     */
    public GroupHealthRankingAdapter(Context context, List<GroupHealthRankingListEntity> rankingList, String userId) {
        this.context = context;
        this.rankingList = rankingList;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        return rankingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entity, so callers wanting the row's data
        // must index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final GroupRankingHolder holder;
        if (convertView == null) {
            holder = new GroupRankingHolder();
            convertView = View.inflate(context, R.layout.item_group_ranking_list, null);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.group_rangking_icon);
            holder.rankText = (TextView) convertView.findViewById(R.id.tv_group_ranking);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_rangking_name);
            holder.scoreText = (TextView) convertView.findViewById(R.id.group_ranking_score);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.group_ranking_good);
            holder.likeNumText = (TextView) convertView.findViewById(R.id.good_num);
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.ll_good);
            convertView.setTag(holder);
        } else {
            holder = (GroupRankingHolder) convertView.getTag();
        }

        final GroupHealthRankingListEntity ranking = rankingList.get(position);
        // With no avatar, the bundled default head drawable is loaded instead, so a recycled row
        // never keeps someone else's picture.
        if (StringValidator.isEmptyOrNull(ranking.getAvatar())) {
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).into(holder.icon);
        } else {
            com.bumptech.glide.Glide.with(context).load(ranking.getAvatar()).into(holder.icon);
        }
        holder.scoreText.setText(ranking.getScore() + "分");
        holder.nameText.setText(ranking.getUserName());
        // An isLiked of "0" is drawn as the pressed praise icon, matching what the click handler
        // sets after a like. Any other value, including null, draws the normal icon.
        if ("0".equals(ranking.getIsLiked())) {
            holder.praiseIcon.setBackgroundResource(R.drawable.home_group_btn_praise_pressed);
        } else {
            holder.praiseIcon.setBackgroundResource(R.drawable.home_group_btn_praise_normal);
        }
        holder.likeNumText.setText(ranking.getLikeNum() + "");
        // A score of 0 hides the rank badge and replaces the praise icon chosen above with a third
        // drawable. The click handler also does nothing for such rows.
        if (0 == ranking.getScore()) {
            holder.rankText.setVisibility(View.GONE);
            holder.praiseIcon.setBackgroundResource(R.drawable.home_group_btn_praise);
        } else {
            holder.rankText.setVisibility(View.VISIBLE);
            // Ranks 1 to 3 each get their own badge with white text. Every other rank, for example
            // 4, gets the normal badge with grey text.
            if (1 == ranking.getRank()) {
                holder.rankText.setBackgroundResource(R.drawable.home_group_img_01);
                holder.rankText.setTextColor(context.getResources().getColor(R.color.default_white));
            } else if (2 == ranking.getRank()) {
                holder.rankText.setBackgroundResource(R.drawable.home_group_img_02);
                holder.rankText.setTextColor(context.getResources().getColor(R.color.default_white));
            } else if (3 == ranking.getRank()) {
                holder.rankText.setBackgroundResource(R.drawable.home_group_img_03);
                holder.rankText.setTextColor(context.getResources().getColor(R.color.default_white));
            } else {
                holder.rankText.setBackgroundResource(R.drawable.home_group_img_normal);
                holder.rankText.setTextColor(context.getResources().getColor(R.color.homePage_959595));
            }
            holder.rankText.setText(ranking.getRank() + "");
        }
        // Records which position this row now shows, so submitLike's reply can tell whether the
        // row was reused in the meantime.
        holder.likeNumText.setTag(position);
        // The listener is only attached when the network is up; otherwise any listener a recycled
        // view had before is cleared.
        if (NetworkUtils.isNetworkAvailable(context)) {
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (0 != ranking.getScore()) {
                        // The icon flips to liked locally before the request, and only if it
                        // wasn't already. An already liked row still sends the request, leaving
                        // the server to decide what a repeat like does.
                        if (!"0".equals(ranking.getIsLiked())) {
                            ranking.setIsLiked("0");
                            holder.praiseIcon.setBackgroundResource(R.drawable.home_group_btn_praise_pressed);
                        }
                        submitLike(holder, position);
                    }
                }
            });
        } else {
            holder.praiseLayout.setOnClickListener(null);
            // The toast fires for each row bound while offline, so a screenful of rows can queue
            // several toasts.
            ToastUtil.showToastResource(context, R.string.connect_failuer_toast);
        }
        return convertView;
    }

    public class GroupRankingHolder {
        CircleImageView icon;
        TextView rankText;
        TextView nameText;
        TextView scoreText;
        ImageView praiseIcon;
        TextView likeNumText;
        LinearLayout praiseLayout;
    }

    /**
     * Rechecks the network because the tap can come long after the row was bound. The praise area
     * is made unclickable while the request is in flight, and each callback path below restores
     * it.
     */
    private void submitLike(final GroupRankingHolder holder, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            holder.praiseLayout.setClickable(false);
            final GroupHealthRankingListEntity ranking = rankingList.get(position);
            HttpUtils.post("/group/rank/health/like").addParams("groupUserId", ranking.getGroupUserId() + "").addParams("userId", userId).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    holder.praiseLayout.setClickable(true);
                    ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<LikeNumEntitiy> baseEntity;
                    try {
                        baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        holder.praiseLayout.setClickable(true);
                        ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                        return;
                    }
                    // Only code "200" counts as success. Any other code shows the server's
                    // description as the toast text.
                    if ("200".equals(baseEntity.getCode())) {
                        holder.praiseLayout.setClickable(true);
                        LikeNumEntitiy likeNumAndRanking = baseEntity.getDetail();
                        // The count arrives as a string. It is parsed to an int for the entity,
                        // while the original string is what gets displayed, so "12" is stored as
                        // 12 and shown as "12".
                        ranking.setLikeNum(Integer.parseInt(likeNumAndRanking.getLikeNum()));
                        // only update the text if the row still shows this item
                        if ((int) holder.likeNumText.getTag() == position) {
                            holder.likeNumText.setText(likeNumAndRanking.getLikeNum());
                        }
                    } else {
                        holder.praiseLayout.setClickable(true);
                        ToastUtil.showToast(context, baseEntity.getDescription());
                    }
                }
            });
        }
    }
}
