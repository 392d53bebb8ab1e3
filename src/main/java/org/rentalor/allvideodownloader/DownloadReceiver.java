package org.rentalor.allvideodownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Registered by the saved list: when a download completes, shows the search screen's loading dialog
 * and reloads the saved list, whose reload dismisses that dialog.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private SearchVideoActivity searchActivity;

    public DownloadReceiver(SearchVideoActivity searchActivity, ArrayList<ItemVideoFolder> arrVideo) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            searchActivity.setUpLoadingDialog();
            ((SavedVideoActivity) SavedVideoActivity.setting_activity).openVideoFolder();
        }
    }
}
