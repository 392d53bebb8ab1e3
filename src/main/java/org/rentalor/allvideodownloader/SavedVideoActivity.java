/*
 * Lists the device's saved videos whose file path contains the app's download folder name, lets
 * the user mark, unmark and delete them, and shows a banner ad. onCreate picks the ad consent
 * path, stores this instance in a static field, registers a download-complete receiver and starts
 * a background task that queries MediaStore and builds a thumbnail for each row. The task's result
 * replaces the list shared by the adapter and by the mark, unmark and delete methods, so those
 * methods expect a finished load. The receiver is unregistered in onStop and registered again in
 * onResume.
 */
package org.rentalor.allvideodownloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.rentalor.allvideodownloader.eu.Eu_Consent_Dailog;

public class SavedVideoActivity extends AppCompatActivity implements ICloudMusicPlayerConstants {
    /**
     * Static reference to the live instance, set in onCreate and passed to the consent dialog.
     */
    public static Activity setting_activity;
    private ListView mListVideoFolder;
    private TextView mVideoFolderPath;
    private TextView mNoVideo;
    private Activity mActivity;
    /**
     * Taken from SearchVideoActivity's static field in onCreate; it is handed to the download
     * receiver and asked to dismiss its loading indicator after reloads.
     */
    private static SearchVideoActivity searchActivity;
    private ArrayList<ItemVideoFolder> arrAllVideo;
    private VideoFolderAdapter adapter;
    private DownloadReceiver downloadReceiver;
    IntentFilter intentFilter;
    View rootView;
    /**
     * Marks the first load so that only later reloads call back into the search screen.
     */
    private boolean isFirst = true;
    public boolean isFrameFolderShow = false;
    /**
     * Tracks receiver registration so onResume and onStop never register or unregister twice in a
     * row.
     */
    private boolean isRegisterreceiver = false;


    /**
     * With no active network getActiveNetworkInfo returns null, the call on it throws, and the
     * catch leaves the result false.
     */
    private boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isOnline = netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return isOnline;
    }


    /**
     * Extras that mark an AdMob request as non-personalized through the "npa" key.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Checks in order: a stored remove-ads flag ends here, and being offline does nothing. Users
     * outside the EEA get the banner at once. EEA users get it only once consent is stored, and
     * otherwise the consent dialog runs.
     */
    private void AdMobConsent() {
        boolean is_remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS");
        if (is_remove_ads == true) {
            return;
        }

        if (isOnline()) {
            boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER");
            if (is_eea_user) {
                boolean is_ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                if (is_ads_consent_set)
                    addBannnerAds();
                else
                    Eu_Consent_Dailog.DoConsentProcess(this, setting_activity);
            } else {
                addBannnerAds();
            }
        }
    }

    LinearLayout linearAdsBanner;

    /**
     * Builds and loads one banner into the ad container, using the non-personalized extras when
     * that preference is stored.
     */
    void addBannnerAds() {

        boolean is_show_non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

        linearAdsBanner = (LinearLayout) findViewById(R.id.linearAds);
        if (isOnline()) {
            // An existing child means a banner is already attached, so a repeat call adds none.
            if (linearAdsBanner.getChildCount() <= 0) {
                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(MyApps.ADS_ADMOB_BANNER_ID);
                AdRequest adRequest = null;
                if (is_show_non_personalize_ads) {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                } else {
                    adRequest = new AdRequest.Builder().build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                }
            }
        }
    }

    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_download);
        // Must be set before AdMobConsent, which passes it to the consent dialog.
        setting_activity = SavedVideoActivity.this;
        boolean is_online = isOnline();
        if(is_online) {
            try {
                AdMobConsent();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mListVideoFolder = (ListView) findViewById(R.id.list_video_folder);
        mVideoFolderPath = (TextView) findViewById(R.id.path_video_folder);
        mNoVideo = (TextView) findViewById(R.id.no_video_folder);
        // Read before setUpDownloadreceiver so the receiver gets the search screen instance.
        searchActivity = (SearchVideoActivity) SearchVideoActivity.setting_activity;
        setUpDownloadreceiver();
        openVideoFolder();
    }

    private void setUpDownloadreceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The receiver is given a list queried synchronously here on the main thread. It is
        // separate from the list the load task later fills.
        downloadReceiver = new DownloadReceiver(searchActivity, getAllVideo(SavedVideoActivity.this));
        registerReceiver(downloadReceiver, intentFilter);
        isRegisterreceiver = true;
    }

    public void openVideoFolder() {

        new LoadVideoFoldersTask().execute();
    }


    /**
     * Queries the videos off the main thread and swaps the result into the list and adapter on the
     * main thread.
     */
    class LoadVideoFoldersTask extends AsyncTask<Void, Void, ArrayList<ItemVideoFolder>> {


        @Override
        protected ArrayList<ItemVideoFolder> doInBackground(Void... voids) {
            // Runs off the main thread, so the list field that the mark, unmark and delete
            // methods work on is replaced only in onPostExecute.
            isFrameFolderShow = true;
            return getAllVideo(SavedVideoActivity.this);


        }

        @Override
        protected void onPostExecute(ArrayList<ItemVideoFolder> itemVideoFolders) {
            arrAllVideo = itemVideoFolders;

            // An empty result hides the list and shows the no-video text instead of attaching an
            // adapter.
            if (arrAllVideo.size() > 0) {
                mNoVideo.setVisibility(View.GONE);
                mListVideoFolder.setVisibility(View.VISIBLE);
                adapter = new VideoFolderAdapter(SavedVideoActivity.this, SavedVideoActivity.this, arrAllVideo);
                adapter.notifyDataSetChanged();
                mListVideoFolder.setAdapter(adapter);


            } else {
                mNoVideo.setVisibility(View.VISIBLE);
                mListVideoFolder.setVisibility(View.GONE);
            }

            if (!isFirst) {
                searchActivity.setUpDismissLoading();
            }
            isFirst = false;
            super.onPostExecute(itemVideoFolders);
        }
    }

    @Override
    protected void onResume() {

        // onCreate already registered the receiver, so the first onResume skips this step. Later
        // calls re-register after onStop removed it.
        if (!isRegisterreceiver) {
            registerReceiver(downloadReceiver, intentFilter);
            isRegisterreceiver = true;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (isRegisterreceiver) {
            unregisterReceiver(downloadReceiver);
            isRegisterreceiver = false;
        }
        super.onStop();
    }

    /**
     * Queries external video rows whose DATA path matches the pattern, newest DATE_TAKEN first. It
     * builds one item per row with check flag 0 and a thumbnail made on the calling thread.
     */
    public static ArrayList<ItemVideoFolder> getAllVideo(SavedVideoActivity activity) {
        Cursor cursor = null;
        ArrayList<ItemVideoFolder> arrPath = new ArrayList<>();
        String[] args = new String[]{"%DownloadAllVideo%"}; // matches videos under the app's download folder
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TAGS};


        cursor = activity.managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.DATA + " like?",
                args,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        // An empty cursor skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                // Projection indexes: 1 is DATA (the file path), 2 is DISPLAY_NAME, 3 is DURATION,
                // 4 is ARTIST and 5 is TAGS. _ID at index 0 is not read.
                arrPath.add(new ItemVideoFolder(cursor.getString(2), cursor.getString(1), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), 0, getVidioThumbnail(cursor.getString(1))));
            } while (cursor.moveToNext());
        }


        return arrPath;
    }


    /**
     * True when at least one item has check flag 1.
     */
    public boolean isVideoCheck() {
        int cnt = 0;
        for (int i = 0; i < arrAllVideo.size(); i++) {
            if (arrAllVideo.get(i).getCheck() == 1) {
                cnt++;
            }
        }
        if (cnt > 0) {
            return true;
        }

        return false;
    }

    public void markAll() {
        for (int i = 0; i < arrAllVideo.size(); i++) {
            arrAllVideo.get(i).setCheck(1);
        }
        adapter.notifyDataSetChanged();
    }

    public void unMarkAll() {
        for (int i = 0; i < arrAllVideo.size(); i++) {
            arrAllVideo.get(i).setCheck(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the file of each checked item, tells the media scanner about it so MediaStore
     * updates, and removes the item from the list.
     */
    public void deleteVideo() {
        try {
            for (int i = 0; i < arrAllVideo.size(); i++) {

                if (arrAllVideo.get(i).getCheck() == 1) {
                    File file = new File(arrAllVideo.get(i).getData());
                    // A file that could not be deleted and still exists keeps its item, which
                    // stays checked. A file that is already gone counts as deleted.
                    if (!file.delete() && file.exists()) {
                        continue;
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    arrAllVideo.remove(i);
                    // Stepping back one index keeps the loop from skipping the item that shifts
                    // into the removed slot. With checked A and B at 0 and 1, removing A moves B
                    // to 0, i becomes -1, and the next pass checks index 0 again.
                    i--;
                }
            }
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a small frame for the video, or null when every method fails, since exceptions are
     * swallowed.
     */
    public static Bitmap getVidioThumbnail(String filePath) {
        Class<?> clazz = null;
        Object instance = null;
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) // 8
        {
            // MICRO_KIND asks for the smallest thumbnail size. A null result falls through to the
            // retriever path.
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);

            if (bitmap != null) return bitmap;
        }

        // Fall back to MediaMetadataRetriever, accessed through reflection
        try {
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getMethod("setDataSource", String.class);
            method.invoke(instance, filePath);

            // On Gingerbread and earlier the frame comes from captureFrame. Later versions try
            // embedded artwork first and then a frame from getFrameAtTime.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                bitmap = (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
            } else {
                byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                if (bitmap == null) {
                    bitmap = (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
                }
            }
        } catch (Exception e) {
        } finally {
            // Releases the retriever whether or not a frame was obtained. Failures here are
            // ignored and leave the bitmap as it is.
            try {
                if (instance != null) {
                    clazz.getMethod("release").invoke(instance);
                }
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }
}
