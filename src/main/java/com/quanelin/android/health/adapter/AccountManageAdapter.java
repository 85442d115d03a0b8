/*
 * Feeds a list view of saved accounts, one row per AccountTableItem, showing user name, nick name,
 * head image and a VIP mark. The row whose user id equals the application's login id shows a
 * logged-in icon and no delete button. Every other row shows a delete button only while edit mode
 * is on. A tap on that button reports the row position to the registered OnAccountDeleteListener,
 * which decides what happens next, for example by calling removeAccount. The adapter stores the
 * list it is given and edits it in place, so the caller and the adapter share that one list.
 */
package com.quanelin.android.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.db.AccountTableItem;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AccountManageAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<AccountTableItem> accounts;
    private boolean editMode = false;
    private KYunHealthApplication app;
    private OnAccountDeleteListener listener;

    public AccountManageAdapter(Context context, List<AccountTableItem> accounts) {
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // later used only to reach the application context for Glide and resources.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.accounts = accounts;
        app = KYunHealthApplication.getInstance();
    }

    public void setListener(OnAccountDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws at once, so delete buttons appear or disappear on every visible row.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Changes the mode without a redraw; rows pick up the new mode only on their next getView, for
     * example after a later notifyDataSetChanged.
     */
    public void setEditModeSilently(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged before the new rows
     * show.
     */
    public void addAccounts(List<AccountTableItem> accounts) {
        this.accounts.addAll(accounts);
    }

    /**
     * Clears before adding, so passing the adapter's own list leaves it empty.
     */
    public void replaceAccounts(List<AccountTableItem> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);

        this.notifyDataSetChanged();
    }

    /**
     * Empties the shared list without a redraw.
     */
    public void clearAccounts() {
        this.accounts.clear();
    }

    @Override
    public int getCount() {
        return this.accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public AccountTableItem getAccount(int position) {
        return this.accounts.get(position);
    }

    /**
     * Later entries shift down by one, and the redraw rebinds each row with its new position, so
     * delete callbacks keep matching the list.
     */
    public void removeAccount(int position) {
        this.accounts.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; the holder stored as the
        // tag saves repeated findViewById calls on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kyun_view_more_account_manage_list_item, null);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.ky_more_account_manage_user_name);
            holder.nickName = (TextView) convertView.findViewById(R.id.ky_more_account_manage_nick_name);
            holder.loggedInIcon = (ImageView) convertView.findViewById(R.id.ky_more_account_manage_logined_img);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ky_more_account_manage_del);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.imgView_account_manage_head);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.imgView_account_manage_vip);
            holder.divider = convertView.findViewById(R.id.view_gap_account_manage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each branch sets both the logged-in icon and the delete button
        // rather than relying on their earlier state.
        if (app.getLoginId().equals(accounts.get(position).getUserId())) {//当前登陆的用户不显示删除按钮，显示已登录

            holder.loggedInIcon.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.loggedInIcon.setVisibility(View.GONE);
            if (editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        if (this.listener != null) {
            // The click passes the position captured as final for this bind, so a recycled button
            // reports the row it currently shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(position);
                }
            });
        }
        holder.userName.setText(accounts.get(position).getUserName());
        holder.nickName.setText(accounts.get(position).getNickName());
        // An empty head image still loads the default drawable, which replaces any picture left
        // over from a recycled row.
        if (!TextUtils.isEmpty(accounts.get(position).getHeadImg())) {
            Glide.with(activity.getApplicationContext()).load(accounts.get(position).getHeadImg()).placeholder(R.drawable.home_consultant_icon_head04).dontAnimate().into(holder.headImage);
        } else {
            Glide.with(activity.getApplicationContext()).load(R.drawable.home_consultant_icon_head04).into(holder.headImage);
        }
        // An isVip of "0" shows the VIP icon to the right of the nick name; setCompoundDrawables
        // draws with the bounds given, so the bounds are first set to the drawable's minimum size.
        if ("0".equals(accounts.get(position).getIsVip())) {
            Drawable fistIconDrawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.icon_vip);
            fistIconDrawable.setBounds(0, 0, fistIconDrawable.getMinimumWidth(), fistIconDrawable.getMinimumHeight());
            holder.nickName.setCompoundDrawables(null, null, fistIconDrawable, null);
        } else {
            // Cleared explicitly so a recycled row does not keep another account's VIP icon.
            holder.nickName.setCompoundDrawables(null, null, null, null);
        }
        //设置最后一个去掉分割线
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface OnAccountDeleteListener {
        public void onDelete(int position);
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    public class ViewHolder {
        public TextView userName;
        public TextView nickName;
        public ImageView loggedInIcon;
        public ImageView deleteButton;
        public ImageView headImage, vipIcon;
        View divider;
    }
}
