/*
 * Screen that drives the question download. On creation it binds DownloadService, and once the
 * connection arrives it registers a listener that appends each status message to the text view;
 * the button asks the bound service to start. The binder field is null until the connection
 * arrives and again after it drops, so a press in that window does nothing. On destruction the
 * listener is removed before unbinding, so a service that lives on no longer writes into this
 * screen's views.
 */
package com.brabelio.exam.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brabelio.exam.R;
import com.brabelio.exam.service.DownloadService;

/**
 * 下载解压题库: binds DownloadService, shows its messages and starts the download.
 */
public class DecompressionActivity extends Activity {

    private TextView messages;
    private DownloadService.DownloadBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            binder.setListener(new DownloadService.StatusListener() {
                @Override
                public void onMessage(String msg) {
                    // Messages carry HTML, such as a red percentage.
                    messages.append(Html.fromHtml(msg));
                    messages.append("\n");
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decompression);
        messages = findViewById(R.id.messages);
        findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder != null) {
                    binder.startDownload();
                }
            }
        });
        // BIND_AUTO_CREATE creates the service if it is not running; the connection comes later on
        // the main thread, not within this call.
        bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (binder != null) {
            binder.setListener(null);
        }
        unbindService(connection);
        super.onDestroy();
    }
}
