/*
 * Shows a full-screen two-column picker: tapping a province on the left fills the right list with
 * that province's cities, and tapping a city (or a province that has no cities) reports the chosen
 * ids through RegionSelectListener and closes the popup. The committed choice is kept in
 * selectedProvinceIndex and selectedCityIndex, apart from the adapters' highlighted positions, so
 * browsing other provinces does not lose it. refreshCityList is the shared step both click paths
 * use to refill the city list and decide which city row to highlight. Every close, whether after a
 * selection or a tap below the panel, also reaches onRegionDismissed.
 */
package com.quanelin.android.health.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.CitySelectAdapter;
import com.quanelin.android.health.adapter.PayProvinceAdapter;
import com.quanelin.android.health.entity.PayCitySelectEntity;
import com.quanelin.android.health.entity.PayProvinceSelectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市地区选择弹出
 */
public class SelectRegionPopup extends PopupWindow {
    private Activity activity;
    private ListView provinceListView;
    private ListView cityListView;
    private PayProvinceAdapter provinceAdapter;
    private View contentView;
    private RegionSelectListener listener = null;
    /**
     * Backing list handed to the city adapter at construction; refreshCityList clears and refills
     * this same object rather than replacing it, then notifies the adapter.
     */
    private ArrayList<PayCitySelectEntity> cities;
    /**
     * Province position of the last reported selection, compared against the adapter's highlighted
     * province to decide whether the city highlight is restored.
     */
    private int selectedProvinceIndex = 0;
    /**
     * City position of the last reported selection; -1 while none is chosen or when the chosen
     * province has no cities.
     */
    private int selectedCityIndex = -1;

    public SelectRegionPopup(Activity activity, RegionSelectListener listener, final List<PayProvinceSelectEntity> provinces) {
        super(activity);

        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_select_region_layout, null);
        provinceListView = (ListView) contentView.findViewById(R.id.pop_listview_left);
        cityListView = (ListView) contentView.findViewById(R.id.pop_listview_right);
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // Short province lists get a fixed panel height of 200dp (400 px on a density-2 screen)
        // instead of the layout's own height.
        if (provinces.size() <= 6) {
            LinearLayout.LayoutParams popLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics()));
            contentView.findViewById(R.id.pop_layout).setLayoutParams(popLayout);
        }
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Translucent dark backdrop behind the panel, covering the rest of the full-screen popup.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onRegionDismissed();
            }
        });

        // Consumes every touch on the full-screen content; a release below the bottom edge of the
        // visible panel closes the popup, so the dimmed area works as a cancel zone.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        provinceAdapter = new PayProvinceAdapter(activity, provinces);
        provinceListView.setAdapter(provinceAdapter);
        cities = new ArrayList<PayCitySelectEntity>();
        // Starts on the first province's cities, so provinces must be non-empty and its first
        // entry must return a non-null city list.
        cities.addAll(provinces.get(0).getCitys());
        final CitySelectAdapter cityAdapter = new CitySelectAdapter(activity, cities);
        cityListView.setAdapter(cityAdapter);

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PayCitySelectEntity> citys = provinces.get(position).getCitys();
                //no sub citys
                PayProvinceAdapter provinceAdapter = (PayProvinceAdapter) parent.getAdapter();
                // A province with no cities is a final choice: it is committed and reported at
                // once with city id "-1". setSelectedPosition runs before refreshCityList so the
                // refresh compares the new position with the previous commit; e.g. commit at 0,
                // tap 4, and the city highlight becomes -1.
                if (citys == null || citys.size() == 0) {
                    dismiss();
                    provinceAdapter.setSelectedPosition(position);
                    refreshCityList(citys, cityAdapter);
                    String provinceIndex = provinces.get(position).getId();
                    String provinceItem = provinces.get(position).getText();
                    selectedProvinceIndex = position;
                    selectedCityIndex = -1;
                    notifySelection(provinceIndex, "-1", provinceItem);
                } else {
                    // A province with cities only changes the highlight and the city list; nothing
                    // is reported until a city is tapped, and tapping the already highlighted
                    // province does nothing.
                    if (provinceAdapter.getSelectedPosition() != position) {
                        provinceAdapter.setSelectedPosition(position);
                        provinceAdapter.notifyDataSetChanged();
                        refreshCityList(citys, cityAdapter);
                    }
                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes on any city tap, but the listener is only called when the
                // tapped row differs from the highlighted one.
                dismiss();
                CitySelectAdapter cityAdapter = (CitySelectAdapter) parent.getAdapter();
                if (cityAdapter.getSelectedIndex() != position) {
                    cityAdapter.setSelectedIndex(position);
                    // The province comes from the adapter highlight, which is the province whose
                    // cities are listed now, not from the previous commit.
                    selectedProvinceIndex = provinceAdapter.getSelectedPosition();
                    String provinceIndex = provinces.get(selectedProvinceIndex).getId();
                    String cityIndex = provinces.get(selectedProvinceIndex).getCitys().get(position).getId();
                    String cityItem = provinces.get(selectedProvinceIndex).getCitys().get(position).getText();
                    selectedCityIndex = position;
                    notifySelection(provinceIndex, cityIndex, cityItem);
                }
            }
        });
    }

    private void refreshCityList(List<PayCitySelectEntity> citys, CitySelectAdapter cityAdapter) {
        cities.clear();
        if (citys != null) {
            cities.addAll(citys);
        }
        cityAdapter.notifyDataSetChanged();
        // Restores the committed city highlight only when returning to the committed province:
        // with a commit at province 2, city 3, tapping province 5 highlights nothing, and tapping
        // province 2 again highlights city 3.
        if (provinceAdapter.getSelectedPosition() == selectedProvinceIndex) {
            cityAdapter.setSelectedIndex(selectedCityIndex);
        } else {
            cityAdapter.setSelectedIndex(-1);
        }
    }

    private void notifySelection(String provinceIndex, String cityIndex, String item) {
        listener.onRegionSelected(provinceIndex, cityIndex);
    }

    /**
     * Callbacks to the host; onRegionSelected receives the province id and the city id, or "-1" as
     * city id for a province without cities.
     */
    public interface RegionSelectListener {
        public void onRegionDismissed();

        public void onRegionSelected(String provinceIndex, String cityIndex);

    }

}
