/*
 * Lists the notices stored in app_notice, in the order NoticeDao.getNotices returns them, each as
 * a two-line row of title and subtitle. The rows are read once on creation, so notices saved later
 * appear only when the screen is created again.
 */
package com.brabelio.exam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brabelio.lib.bean.Notice;
import com.brabelio.lib.dao.NoticeDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知列表: the stored notices, the newest first.
 */
public class NoticeListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Notice n : NoticeDao.getNotices()) {
            // The keys must match the from array given to the adapter, which maps them in that
            // order onto text1 and text2 of the two-line layout.
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", n.getNotice_title());
            row.put("sub_title", n.getNotice_sub_title());
            rows.add(row);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "sub_title"}, new int[]{android.R.id.text1, android.R.id.text2}));
        setContentView(listView);
    }
}
