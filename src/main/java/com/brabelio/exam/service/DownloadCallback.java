/*
 * Receives the events of one category's question download and feeds them back into the state its
 * DownloadService shares with it: the in-progress flag, the done count and the pending category
 * list. Each finished category starts the next one until the list is empty.
 */
package com.brabelio.exam.service;

import com.brabelio.lib.api.task.QuestionDownloadTask;
import com.brabelio.lib.bean.Category;
import com.brabelio.lib.bean.QuestionList;
import com.brabelio.lib.util.PreferenceUtil;

import java.text.DecimalFormat;

class DownloadCallback implements QuestionDownloadTask.Listener {
    final Category category;
    final DownloadService downloadService;

    DownloadCallback(DownloadService downloadService, Category category) {
        this.downloadService = downloadService;
        this.category = category;
    }

    @Override
    public void onQuestionList(QuestionList questionList, int count, int pagecount) {
    }

    @Override
    public void onStart(String msg) {
        if (downloadService.listener != null) {
            downloadService.listener.onMessage("分类[" + category.getName() + "]开始解压");
        }
    }

    @Override
    public void onError(String msg) {
        // A failed category is counted but stays in the list. Clearing the flag lets a later
        // startDownload run again.
        downloadService.downloadedCount++;
        if (downloadService.listener != null) {
            downloadService.listener.onMessage(msg);
        }
        downloadService.downloading = false;
    }

    @Override
    public void onComplete() {
        // The flag must be cleared before the downloadCategory call below, which returns at once
        // while it is set.
        downloadService.downloading = false;
        downloadService.downloadedCount++;
        downloadService.categories.remove(category);
        DecimalFormat df = new DecimalFormat("0.00");
        // Done out of done plus still pending, e.g. 3 done and 7 left give 30.0. The int cast
        // passed to updateProgress truncates, so 2 of 3 (66.67) shows 66.
        float p = downloadService.downloadedCount * 100F / (downloadService.downloadedCount + downloadService.categories.size());
        downloadService.updateProgress((int) p, "分类[" + category.getName() + "]下载解压完成");
        String pstr = "<font color='red'>" + df.format(p) + "%</font>";
        if (downloadService.listener != null) {
            downloadService.listener.onMessage("分类[" + category.getName() + "]下载解压完成[" + pstr + "]");
        }
        if (downloadService.categories.size() > 0) {
            downloadService.downloadCategory(downloadService.categories.get(0));
        } else {
            if (downloadService.listener != null) {
                downloadService.listener.onMessage("全部解压完成,数据存放于手机内存（SD卡)中以节省流量。");
            }
            // With this flag stored, later startDownload calls stop instead of downloading again.
            PreferenceUtil.putBoolean(downloadService.appContext, "download_all_questions", true);
        }
    }
}
