package com.quanelin.android.health.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本机视频：返回 path（文件路径）和 dur（时长，毫秒）
 */
public class ImageGridActivity extends Activity {

    private final List<String> paths = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        // Newest videos come first. The cursor is read by column position, 0 for DATA (path) and 1
        // for DURATION, so keep the projection order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // The query can return null; the list is then empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // paths, durations and names grow together, so one list position indexes all
                    // three.
                    paths.add(cursor.getString(0));
                    durations.add(cursor.getInt(1));
                    names.add(new File(cursor.getString(0)).getName());
                }
            } finally {
                cursor.close();
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes paths and durations, which stay aligned with the
                // adapter's names.
                setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position))
                        .putExtra("dur", durations.get(position)));
                finish();
            }
        });
        setContentView(listView);
    }
}
