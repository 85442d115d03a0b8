/*
 * Shows a group's step ranking. Each row has an avatar, a rank badge, a step count, a like count
 * and a like button. Tapping the like button marks the row liked at once and then posts to the
 * day, week or month like endpoint chosen by rankType. The userId and date given to the
 * constructor go with every request. When the server replies, the new like count is written to the
 * entity. It is written to the row too, but only if the like-count view's tag still holds the
 * position of the row that was tapped, so a row recycled during the request is not given another
 * entry's count.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GroupRunRankingListEntity;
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

/**
 * 社区模块排行榜
 */

public class GroupRankingAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list set here is replaced by the constructor. The caller's list is then held by
     * reference and not copied.
     */
    private List<GroupRunRankingListEntity> items = new ArrayList<>();
    private String userId;//用户ID
    private String date;//日期
    /**
     * The constructor receives a rankType of "1" for a daily board and "2" for a weekly one, and
     * any other value is sent to the monthly endpoint.
     */
    private String rankType;//排行榜


    public GroupRankingAdapter(Context context, List<GroupRunRankingListEntity> items, String userId, String date, String rankType) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.date = date;
        this.rankType = rankType;
    }


    public void setItems(List<GroupRunRankingListEntity> items) {
        // This swaps the reference without notifying. The caller must call notifyDataSetChanged.
        this.items = items;
    }

    public void clear(){
        // Because the list is shared by reference, clear() also empties the caller's list, and it
        // does not notify.
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the boxed position, not the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupRankingViewHolder holder;
        if (convertView == null) {
            holder = new GroupRankingViewHolder();
            convertView = View.inflate(context, R.layout.item_group_ranking_list, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.group_rangking_icon);
            holder.rankView = (TextView) convertView.findViewById(R.id.tv_group_ranking);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_rangking_name);
            holder.scoreView = (TextView) convertView.findViewById(R.id.group_ranking_score);
            holder.praiseView = (ImageView) convertView.findViewById(R.id.group_ranking_good);
            holder.likeNumView = (TextView) convertView.findViewById(R.id.good_num);
            holder.likeButton = (LinearLayout) convertView.findViewById(R.id.ll_good);

            convertView.setTag(holder);
        } else {
            holder = (GroupRankingViewHolder) convertView.getTag();
        }
        // The entity is final so the click listener and the request callbacks can update it later.
        final GroupRunRankingListEntity entity = items.get(position);

        // With no avatar url, a bundled default head image is loaded instead, so a recycled row
        // does not keep the previous user's picture.
        if (StringValidator.isEmptyOrNull(entity.getAvatar())) {
            Glide.with(context)
                    .load(R.drawable.home_consultant_icon_head04)
                    .into(holder.avatar);
        } else {
            Glide.with(context)
                    .load(entity.getAvatar())
                    .into(holder.avatar);
        }


        if (entity.getRunSteps() >= 10000) {
            // Counts of 10000 or more are shown in units of 万 with two truncated decimals. For
            // 123456: 123456/10000 = 12; 3456/1000 = 3; 456/100 = 4, which gives "12.34万步". For
            // 100500 the result is "10.05万步", because the zero digit is kept.
            String s = (entity.getRunSteps() / 10000) + ".";

            String s1 = s + entity.getRunSteps() % 10000 / 1000;

            String s2 = s1 + entity.getRunSteps() % 10000 % 1000 / 100;

            holder.scoreView.setText(s2 + "万步");
        } else {
            holder.scoreView.setText(entity.getRunSteps() + "步");
        }

        holder.nameView.setText(entity.getUserName());

        // "0" marks a row as already liked. Any other value, including null, shows the unliked
        // drawable.
        if ("0".equals(entity.getIsLiked())) { //已赞
            holder.praiseView.setBackgroundResource(R.drawable.home_group_btn_praise_pressed);
        } else {  //未赞
            holder.praiseView.setBackgroundResource(R.drawable.home_group_btn_praise_normal);
        }


        // Appending "" passes a string. An int argument would instead select the setText overload
        // that looks up a string resource id.
        holder.likeNumView.setText(entity.getLikeNum() + "");


        // The tag records which position this view currently shows. The like callbacks compare
        // against it before they write the count.
        holder.likeNumView.setTag(position);
        /**
         * 如果用户已走步数等于 0, 点赞按钮为不可点击按钮
         */
        if (entity.getRunSteps() == 0) {
            holder.rankView.setVisibility(View.GONE);
            holder.praiseView.setBackgroundResource(R.drawable.home_group_btn_praise);
        } else {
            holder.rankView.setVisibility(View.VISIBLE);

            // Ranks 1 to 3 get their own badge background with white text. Every other rank gets
            // the plain badge and grey text.
            if (entity.getRank() == 1) {
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_01);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.default_white));
            } else if (entity.getRank() == 2) {
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_02);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.default_white));
            } else if (entity.getRank() == 3) {
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_03);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.default_white));
            } else {
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_normal);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.homePage_959595));
            }

            holder.rankView.setText(entity.getRank() + "");
        }


        /**
         * 用户点赞的操作
         */
        final GroupRankingViewHolder clickHolder = holder;
        final int currentPosition = position;
        // Connectivity is checked once per bind; with no network the listener is cleared, so
        // a recycled row does not keep the listener from its earlier binding, and a toast is
        // shown for every row bound.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The listener captures this bind's entity and holder. Binding a recycled row replaces
            // it.
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row with zero steps ignores taps even though a listener is set.
                    if (entity.getRunSteps() == 0) {
                        //用户已走步数为0. 不做点赞操作
                    } else {
                        // The liked state and drawable change right away, before any request. A
                        // tap on an already liked row skips this block but still sends a like
                        // request.
                        if (!"0".equals(entity.getIsLiked())) {
                            /**
                             * 此时为可点赞状态
                             */
                            entity.setIsLiked("0");
                            clickHolder.praiseView.setBackgroundResource(R.drawable.home_group_btn_praise_pressed);
                        }

                        /**
                         * 点赞
                         */
                        if ("1".equals(rankType)) {
                            //日排行榜
                            likeDay(clickHolder, entity, currentPosition);
                        } else if ("2".equals(rankType)) {//周排行榜
                            likeWeek(clickHolder, entity, currentPosition);
                        } else {//月排行榜
                            likeMonth(clickHolder, entity, currentPosition);
                        }
                    }

                }

            });


        } else {
            holder.likeButton.setOnClickListener(null);
            ToastUtil.showToastResource(context, R.string.connect_failuer_toast);
        }


        return convertView;
    }

    /**
     * 月排行榜---点赞接口
     */
    private void likeMonth(final GroupRankingViewHolder holder, final GroupRunRankingListEntity entity,
                           final int position) {
        // The connection is checked again here. When offline, the method does nothing and the
        // button stays clickable.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Blocks repeat taps until the server answers.
            holder.likeButton.setClickable(false);

            String url = "/group/rank/sport/month/like";
            // The month endpoint sends the date under "date", like the day endpoint, while the
            // week endpoint uses "startDate".
            HttpUtils.post(url)
                    .addParams("groupUserId", entity.getGroupUserId() + "")
                    .addParams("userId", userId)
                    .addParams("date", date)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request makes the button clickable again. The liked flag
                            // set in the click handler is left as it is.
                            holder.likeButton.setClickable(true);
                            ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        public void handleResponse(String response, int id) {

                            BaseEntity<LikeNumEntitiy> baseEntiy;
                            // Malformed JSON throws JsonParseException, including Gson's
                            // JsonSyntaxException subclass. It restores the button and shows the
                            // request-failed toast.
                            try {
                                baseEntiy =
                                        new Gson().fromJson(response, new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                                        }.getType());
                            } catch (JsonParseException e) {
                                holder.likeButton.setClickable(true);
                                ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                                return;
                            }

                            // Only the code "200" counts as success. Any other code shows the
                            // server's description as a toast.
                            if ("200".equals(baseEntiy.getCode())) {
                                holder.likeButton.setClickable(true);

                                LikeNumEntitiy calcEntity = baseEntiy.getDetail();

                                // The view may have been rebound while the request was running.
                                // For example, if row 5 was tapped and the view now shows row 12,
                                // the tag is 12, so only the entity is updated.
                                if ((int) holder.likeNumView.getTag() == position) {
                                    holder.likeNumView.setText(calcEntity.getLikeNum());
                                }

                                // The count arrives as a string. A value that is not a number
                                // makes Integer.parseInt throw NumberFormatException here.
                                entity.setLikeNum(Integer.parseInt(calcEntity.getLikeNum()));
                            } else {
                                holder.likeButton.setClickable(true);
                                ToastUtil.showToast(context, baseEntiy.getDescription());
                            }
                        }
                    });
        }
    }

    /**
     * 周排行榜---点赞接口
     */
    private void likeWeek(final GroupRankingViewHolder holder, final GroupRunRankingListEntity entity,
                          final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The weekly like works like the monthly one, but it sends the constructor's date as
            // "startDate" and posts to the week endpoint.
            holder.likeButton.setClickable(false);
            String url = "/group/rank/sport/week/like";
            HttpUtils.post(url)
                    .addParams("groupUserId", entity.getGroupUserId() + "")
                    .addParams("userId", userId)
                    .addParams("startDate", date)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            holder.likeButton.setClickable(true);
                            ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        public void handleResponse(String response, int id) {

                            BaseEntity<LikeNumEntitiy> baseEntiy;
                            try {
                                baseEntiy =
                                        new Gson().fromJson(response, new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                                        }.getType());
                            } catch (JsonParseException e) {
                                holder.likeButton.setClickable(true);
                                ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                                return;
                            }

                            if ("200".equals(baseEntiy.getCode())) {
                                holder.likeButton.setClickable(true);

                                LikeNumEntitiy calcEntity = baseEntiy.getDetail();

                                // The same position check as in the monthly callback, so a
                                // recycled row keeps its own count.
                                if ((int) holder.likeNumView.getTag() == position) {
                                    holder.likeNumView.setText(calcEntity.getLikeNum());
                                }

                                entity.setLikeNum(Integer.parseInt(calcEntity.getLikeNum()));
                            } else {
                                holder.likeButton.setClickable(true);
                                ToastUtil.showToast(context, baseEntiy.getDescription());
                            }
                        }
                    });
        }
    }

    /**
     * 日排行榜---点赞接口
     */
    private void likeDay(final GroupRankingViewHolder holder, final GroupRunRankingListEntity entity,
                         final int position) {

        if (NetworkUtils.isNetworkAvailable(context)) {
            // The daily like posts the date as "date" to the day endpoint. Its handling otherwise
            // matches the monthly callback.
            holder.likeButton.setClickable(false);

            String url = "/group/rank/sport/day/like";
            HttpUtils.post(url)
                    .addParams("groupUserId", entity.getGroupUserId() + "")
                    .addParams("userId", userId)
                    .addParams("date", date)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            holder.likeButton.setClickable(true);
                            ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        public void handleResponse(String response, int id) {

                            BaseEntity<LikeNumEntitiy> baseEntiy;
                            try {
                                baseEntiy =
                                        new Gson().fromJson(response, new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                                        }.getType());
                            } catch (JsonParseException e) {
                                holder.likeButton.setClickable(true);
                                ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                                return;
                            }

                            if ("200".equals(baseEntiy.getCode())) {
                                holder.likeButton.setClickable(true);

                                LikeNumEntitiy calcEntity = baseEntiy.getDetail();

                                // The entity's count is updated even when the row no longer shows
                                // it, so the next bind of that position shows the server value.
                                if ((int) holder.likeNumView.getTag() == position) {
                                    holder.likeNumView.setText(calcEntity.getLikeNum());
                                }

                                entity.setLikeNum(Integer.parseInt(calcEntity.getLikeNum()));
                            } else {
                                holder.likeButton.setClickable(true);
                                ToastUtil.showToast(context, baseEntiy.getDescription());
                            }
                        }
                    });
        }
    }


    /**
     * The holder is public so the like methods can take it as a parameter. One instance lives in
     * each inflated row's tag.
     */
    public class GroupRankingViewHolder {
        CircleImageView avatar; //头像
        TextView rankView; //排名
        TextView nameView; //名字
        TextView scoreView; //步数
        ImageView praiseView; //赞
        TextView likeNumView; //多少赞
        LinearLayout likeButton;//点赞按钮

    }
}
