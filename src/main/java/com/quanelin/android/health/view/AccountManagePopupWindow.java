package com.quanelin.android.health.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quanelin.android.health.R;

/**
 * 账号管理菜单：搜索(-1)、添加账号(1)、删除账号(2)
 */
public class AccountManagePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * These values reach the listener through onActionSelected, so callers compare against the
     * same numbers.
     */
    private static final int ACTION_SEARCH = -1;
    private static final int ACTION_ADD = 1;
    private static final int ACTION_DELETE = 2;

    private View searchButton;
    private View deleteButton;
    private OnAccountActionListener listener;

    public AccountManagePopupWindow(Activity context, final OnAccountActionListener listener) {
        super(context);
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_account_manage, null);
        searchButton = contentView.findViewById(R.id.tv_account_manage_search);
        deleteButton = contentView.findViewById(R.id.tv_account_manage_delete);
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        contentView.findViewById(R.id.tv_account_manage_add).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the back key close the popup.
        setFocusable(true);
        // A transparent background is set so touches outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onPopupDismissed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // dismiss runs first, so the listener gets onPopupDismissed before onActionSelected.
        dismiss();
        if (v == searchButton) {
            listener.onActionSelected(ACTION_SEARCH);
        } else if (v == deleteButton) {
            listener.onActionSelected(ACTION_DELETE);
        } else {
            listener.onActionSelected(ACTION_ADD);
        }
    }

    public void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
    }

    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    public void hideDeleteButton() {
        deleteButton.setVisibility(View.GONE);
    }

    public interface OnAccountActionListener {
        void onActionSelected(int selectedAction);

        void onPopupDismissed();
    }
}
