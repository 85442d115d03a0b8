package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quanelin.android.health.R;

/**
 * 群介绍：extras groupId、desc；保存后返回 isAlert=true
 */
public class GroupIntroActivity extends GroupEditActivity {

    private EditText descEdit;
    private Button saveButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_intro;
    }

    @Override
    protected void setupViews() {
        setupGroupViews(R.string.group_intro_title);
    }

    @Override
    protected void initViews() {
        descEdit = (EditText) findViewById(R.id.et_group_intro);
        saveButton = (Button) findViewById(R.id.btn_group_intro_save);
        // A missing desc extra shows as empty text, never "null".
        String desc = getIntent().getStringExtra("desc");
        descEdit.setText(desc == null ? "" : desc);
    }

    @Override
    protected void setListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_group_intro_save) {
            return;
        }
        // The trimmed text is sent as groupDesc. An empty description is submitted as it is, with
        // no check.
        submit("/group/update/", "groupDesc", descEdit.getText().toString().trim(), saveButton);
    }
}
