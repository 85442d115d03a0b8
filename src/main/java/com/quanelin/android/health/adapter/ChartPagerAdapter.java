/*
 * Supplies a three-page ViewPager for one health metric, and every page is a ChartWebFragment that
 * shows a chart loaded from a URL. The constructor fixes a chart type, an int that selects a row
 * of CHART_URLS and of ChartWebFragment.CHART_TYPE_GROUPS, and each page position selects a column
 * of that row. getItem adds the current login id to the chosen URL prefix when the page is
 * created, then passes the URL and the matching group entry to ChartWebFragment.newInstance.
 * CHART_URLS is a static field, so it is built once when the class is initialized and reads the
 * health.server system property only at that moment.
 */
package com.quanelin.android.health.adapter;

import android.support.v4.app.Fragment;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.fragment.ChartWebFragment;

public class ChartPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * The type constants are row indices into CHART_URLS and ChartWebFragment.CHART_TYPE_GROUPS,
     * so each value must equal the position of its row. The rows follow the order of these
     * constants, 0 through 25, and inserting or reordering a row without renumbering sends every
     * later chart to the wrong pages.
     */
    public static final int BLOOD_PRESSURE_TYPE=0;
    /**
     * WEIGHT_TYPE_1 to WEIGHT_TYPE_5 select rows 1 to 5, whose paths end in the matching digit,
     * from weightDay1 through weightMonth5.
     */
    public static final int WEIGHT_TYPE_1=1;
    public static final int WEIGHT_TYPE_2=2;
    public static final int WEIGHT_TYPE_3=3;
    public static final int WEIGHT_TYPE_4=4;
    public static final int WEIGHT_TYPE_5=5;
    /**
     * Values 6 to 14 each select a single-metric row. For example, SPORT_TYPE (6) selects the row
     * whose three paths are sportDay, sportWeek and sportMonth.
     */
    public static final int SPORT_TYPE=6;
    public static final int BLOOD_SUGAR_TYPE=7;
    public static final int SLEEP_TYPE=8;
    public static final int HBA1C_TYPE=9;
    public static final int BLOOD_LIPID_TYPE=10;
    public static final int BLOOD_OXYGEN_TYPE=11;
    public static final int URIC_ACID_TYPE=12;
    public static final int WAISTLINE_TYPE=13;
    public static final int TEMPERATURE_TYPE=14;
    /**
     * DAY_WEIGHT_TYPE_1 to DAY_WEIGHT_TYPE_10 select rows 15 to 24, whose paths are dayWeightN,
     * weekWeightN and monthWeightN, so DAY_WEIGHT_TYPE_N is row 14 + N.
     */
    public static final int DAY_WEIGHT_TYPE_1 =15;
    public static final int DAY_WEIGHT_TYPE_2 =16;
    public static final int DAY_WEIGHT_TYPE_3 =17;
    public static final int DAY_WEIGHT_TYPE_4 =18;
    public static final int DAY_WEIGHT_TYPE_5 =19;
    public static final int DAY_WEIGHT_TYPE_6 =20;
    public static final int DAY_WEIGHT_TYPE_7 =21;
    public static final int DAY_WEIGHT_TYPE_8 =22;
    public static final int DAY_WEIGHT_TYPE_9 =23;
    public static final int DAY_WEIGHT_TYPE_10 =24;
    /**
     * PILLOW_TYPE selects the last row, index 25. Its three entries are bare paths with no
     * health.server prefix, and their query parameter is appUserId rather than userId, so the
     * login id added by getItem goes into that parameter.
     */
    public static final int PILLOW_TYPE = 25;

    /**
     * Row index supplied by the caller and stored without a range check. A value outside 0 to 25
     * passes construction and fails with ArrayIndexOutOfBoundsException on CHART_URLS only when
     * getItem first runs.
     */
    private int chartType = 0;
    // 各图表类型的日、周、月统计页面地址
    public static final String[][] CHART_URLS=new String[][]{
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodPressDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodPressWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodPressMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightDay1.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightWeek1.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightMonth1.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightDay2.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightWeek2.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightMonth2.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightDay3.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightWeek3.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightMonth3.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightDay4.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightWeek4.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightMonth4.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightDay5.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightWeek5.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weightMonth5.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/sportDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/sportWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/sportMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodSugarDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodSugarWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodSugarMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/sleepDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/sleepWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/sleepMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/hbA1cDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/hbA1cWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/hbA1cMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodLipidDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodLipidWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodLipidMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodOxygenDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodOxygenWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/bloodOxygenMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/uricAcidDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/uricAcidWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/uricAcidMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/waistlineDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/waistlineWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/waistlineMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/temperatureDay.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/temperatureWeek.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/temperatureMonth.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight1.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight1.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight1.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight2.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight2.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight2.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight3.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight3.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight3.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight4.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight4.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight4.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight5.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight5.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight5.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight6.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight6.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight6.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight7.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight7.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight7.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight8.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight8.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight8.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight9.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight9.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight9.html?userId="
            },
            {System.getProperty("health.server", "https://www.chart-service.example") + "/charts/dayWeight10.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/weekWeight10.html?userId=",
                    System.getProperty("health.server", "https://www.chart-service.example") + "/charts/monthWeight10.html?userId="
            },
            {"/pillow/pillowDataStatisticsDay.html?appUserId=",
                    "/pillow/pillowDataStatisticsWeek.html?appUserId=",
                    "/pillow/pillowDataStatisticsMonth.html?appUserId="
            }
    };

    /**
     * FragmentPagerAdapter keeps the page fragments it creates in this FragmentManager and calls
     * getItem only for a position that has no fragment yet.
     */
    public ChartPagerAdapter(android.support.v4.app.FragmentManager fm,int chartType) {
        super(fm);
        this.chartType = chartType;
    }

    /**
     * Builds the fragment from CHART_URLS[chartType][position] with the login id appended
     * directly, so every URL prefix must end with its parameter name and '='. Example: chartType
     * SLEEP_TYPE (8) at position 1 gives the sleepWeek prefix plus the login id, paired with
     * CHART_TYPE_GROUPS[8][1]. Because existing fragments are reused, the login id is read only
     * when a page is first created, and a later login change does not rebuild a page the
     * FragmentManager already holds.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Column 0 of each row is the day path, column 1 the week path and column 2 the
                // month path, so the pages run day, week, month.
                fragment = ChartWebFragment.newInstance(CHART_URLS[chartType][0]+ KYunHealthApplication.getInstance().getLoginId(), ChartWebFragment.CHART_TYPE_GROUPS[chartType][0]);
                break;
            case 1:
                fragment = ChartWebFragment.newInstance(CHART_URLS[chartType][1]+ KYunHealthApplication.getInstance().getLoginId(), ChartWebFragment.CHART_TYPE_GROUPS[chartType][1]);
                break;
            case 2:
                fragment =  ChartWebFragment.newInstance(CHART_URLS[chartType][2]+ KYunHealthApplication.getInstance().getLoginId(), ChartWebFragment.CHART_TYPE_GROUPS[chartType][2]);
                break;
            // A ViewPager asks only for positions 0 to 2 while getCount returns 3, so this branch
            // handles any other position by falling back to the day page instead of indexing past
            // the row.
            default:
                fragment = ChartWebFragment.newInstance(CHART_URLS[chartType][0]+ KYunHealthApplication.getInstance().getLoginId(), ChartWebFragment.CHART_TYPE_GROUPS[chartType][0]);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at three because every CHART_URLS row has exactly three entries and getItem
        // handles positions 0 to 2. A longer row would need both a larger count here and a new
        // case in getItem.
        return 3;
    }

}
