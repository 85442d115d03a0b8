/*
 * Lets the user choose which of eleven daily items stay checked, with the choices kept in the
 * private "EveryDay" SharedPreferences as one string of '0'/'1' flags under the key "item".
 * loadData reads the string and sets each checkbox by its character position. The overridden
 * finish builds the string again from the checkboxes and commits it before closing. A confirm
 * dialog helper can force one of the first eight boxes checked or unchecked, depending on which
 * dialog button is pressed.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

/**
 * 每日管理
 */

public class EveryDayManagerActivity extends BaseActivity {
    /**
     * The eleven boxes line up with character positions 0 to 10 of the stored flag string, in the
     * order they are declared here, from blood sugar at 0 to pillow at 10.
     */
    private CheckBox bloodSugarBox;
    private CheckBox sleepBox;
    private CheckBox bloodLipidBox;
    private CheckBox cruorinBox;
    private CheckBox oxygenBox;
    private CheckBox uricAcidBox;
    private CheckBox waistlineBox;
    private CheckBox temperatureBox;
    private CheckBox heartRateBox;
    private CheckBox ecgBox;
    private CheckBox pillowBox;
    /**
     * Assigned in loadData and written in finish, so finish depends on loadData having run first.
     */
    private SharedPreferences prefs;

    /**
     * The flag string as read from preferences; at each position '0' means the box is checked and
     * '1' means unchecked.
     */
    private String itemState;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_everyday_mamnager;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("管理");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                EveryDayManagerActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViews() {
        bloodSugarBox = (CheckBox) findViewById(R.id.cb_blood_sugar);
        sleepBox = (CheckBox) findViewById(R.id.cb_sleep);
        bloodLipidBox = (CheckBox) findViewById(R.id.cb_blood_lipid);
        cruorinBox = (CheckBox) findViewById(R.id.cb_cruorin);
        oxygenBox = (CheckBox) findViewById(R.id.cb_oxygen);
        uricAcidBox = (CheckBox) findViewById(R.id.cb_uric_acid);
        waistlineBox = (CheckBox) findViewById(R.id.cb_waistline);
        temperatureBox = (CheckBox) findViewById(R.id.cb_temperature);
        heartRateBox = (CheckBox) findViewById(R.id.cb_heart_rate);
        ecgBox = (CheckBox) findViewById(R.id.cb_ecg);
        pillowBox = (CheckBox) findViewById(R.id.cb_pillow);
    }

    @Override
    protected void setListeners() {

    }

    /**
     * The confirm button checks the box picked by flag and the cancel button unchecks it, for
     * flags 0 to 7 only. Any other flag, including the positions for heart rate, ECG and pillow,
     * changes no box, but the dialog is still dismissed.
     */
    private void showTipDialog(String item, final int flag) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("温馨提示");
        // The message is the caller's item name followed by a fixed suffix.
        dialog.setMessage(item + "将不再每一天中显示");
        dialog.setCancelText("再看看");
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                if (flag == 0) {
                    bloodSugarBox.setChecked(true);
                } else if (flag == 1) {
                    sleepBox.setChecked(true);
                } else if (flag == 2) {
                    bloodLipidBox.setChecked(true);
                } else if (flag == 3) {
                    cruorinBox.setChecked(true);
                } else if (flag == 4) {
                    oxygenBox.setChecked(true);
                } else if (flag == 5) {
                    uricAcidBox.setChecked(true);
                } else if (flag == 6) {
                    waistlineBox.setChecked(true);
                } else if (flag == 7) {
                    temperatureBox.setChecked(true);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                if (flag == 0) {
                    bloodSugarBox.setChecked(false);
                } else if (flag == 1) {
                    sleepBox.setChecked(false);
                } else if (flag == 2) {
                    bloodLipidBox.setChecked(false);
                } else if (flag == 3) {
                    cruorinBox.setChecked(false);
                } else if (flag == 4) {
                    oxygenBox.setChecked(false);
                } else if (flag == 5) {
                    uricAcidBox.setChecked(false);
                } else if (flag == 6) {
                    waistlineBox.setChecked(false);
                } else if (flag == 7) {
                    temperatureBox.setChecked(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void loadData() {
        // Keeps the reference for finish, which writes to the same file.
        prefs = getSharedPreferences("EveryDay", Context.MODE_PRIVATE);
        // The default of eight '0's means that, with nothing saved yet, every box starts out
        // checked.
        itemState = prefs.getString("item", "00000000");
        // A value shorter than 11 gets four '0's appended, so 8 becomes 12; the extra '0's are
        // never read.
        if (itemState.length() < 11){
            itemState = itemState + "0000";
        }
        // Writes the padded flag string to the error-level log under the tag "wkk".
        Log.e("wkk",itemState);
        // Each box is checked exactly when its character is '0'. For example, a saved
        // "01000000001" leaves only sleep and pillow unchecked.
        if ('0'==itemState.charAt(0)){
            bloodSugarBox.setChecked(true);
        }else {
            bloodSugarBox.setChecked(false);
        }

        if ('0'==itemState.charAt(1)){
            sleepBox.setChecked(true);
        }else {
            sleepBox.setChecked(false);
        }
        if ('0'==itemState.charAt(2)){
            bloodLipidBox.setChecked(true);
        }else {
            bloodLipidBox.setChecked(false);
        }
        if ('0'==itemState.charAt(3)){
            cruorinBox.setChecked(true);
        }else {
            cruorinBox.setChecked(false);
        }
        if ('0'==itemState.charAt(4)){
            oxygenBox.setChecked(true);
        }else {
            oxygenBox.setChecked(false);
        }
        if ('0'==itemState.charAt(5)){
            uricAcidBox.setChecked(true);
        }else {
            uricAcidBox.setChecked(false);
        }
        if ('0'==itemState.charAt(6)){
            waistlineBox.setChecked(true);
        }else {
            waistlineBox.setChecked(false);
        }
        if ('0'==itemState.charAt(7)){
            temperatureBox.setChecked(true);
        }else {
            temperatureBox.setChecked(false);
        }
        // Positions 8 to 10 exist in an eight-character value only because of the padding above,
        // so in that case heart rate, ECG and pillow come out checked.
        if ('0'==itemState.charAt(8)){
            heartRateBox.setChecked(true);
        }else {
            heartRateBox.setChecked(false);
        }
        if ('0'==itemState.charAt(9)){
            ecgBox.setChecked(true);
        }else {
            ecgBox.setChecked(false);
        }
        if ('0'==itemState.charAt(10)){
            pillowBox.setChecked(true);
        }else {
            pillowBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on every close that goes through finish, including the action-bar back action. It
     * rebuilds an 11-character string, one character per box in position order, writing '0' for
     * checked and '1' for unchecked. For example, with all boxes checked except ECG the result is
     * "00000000010", which the next loadData reads back as the same states.
     */
    @Override
    public void finish() {
        String itemTemp = "";

        if (bloodSugarBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (sleepBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (bloodLipidBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (cruorinBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (oxygenBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (uricAcidBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (waistlineBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (temperatureBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (heartRateBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (ecgBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        if (pillowBox.isChecked()) {
            itemTemp = itemTemp + "0";
        } else {
            itemTemp = itemTemp + "1";
        }

        // commit writes synchronously, so the value is saved before the activity closes and the
        // next launch reads the new state.
        prefs.edit().putString("item", itemTemp).commit();
        super.finish();
    }
}
