package com.quanelin.android.health.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.LeftDepartmentAdapter;
import com.quanelin.android.health.entity.DoctorTitleDeparmentEntity;

import java.util.List;

/**
 * 找医生科室选择弹出，第一项为“全部科室”(-1)
 */
public class DepartmentPopup extends PopupWindow {

    public DepartmentPopup(Activity activity, final DepartmentSelectListener listener, final List<DoctorTitleDeparmentEntity> departments) {
        super(activity);
        final View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_department_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_listview_left);
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // The semi-transparent black dims the area under the list.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDepartmentDismissed();
            }
        });
        // 点击列表下方的半透明区域关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The list's bottom is read on each touch, so the closing area follows the list's
                // current height.
                int height = contentView.findViewById(R.id.pop_layout).getBottom();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() > height) {
                    dismiss();
                }
                // Returning true consumes every touch on the content view. Only an ACTION_UP below
                // the list closes the popup.
                return true;
            }
        });

        // 适配器在列表头部插入“全部科室”
        final LeftDepartmentAdapter adapter = new LeftDepartmentAdapter(activity, departments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing happens only when the selection changes. The popup closes either way.
                if (adapter.getSelected() != position) {
                    adapter.setSelected(position);
                    adapter.notifyDataSetChanged();
                }
                // dismiss runs first, so onDepartmentDismissed is called before
                // onDepartmentSelected.
                dismiss();
                listener.onDepartmentSelected(departments.get(position).getValue(), departments.get(position).getText());
            }
        });
    }

    public interface DepartmentSelectListener {
        void onDepartmentSelected(String departmentCode, String departmentName);

        void onDepartmentDismissed();
    }
}
