/*
 * Hosts a web view on Vimeo search pages and watches for a page whose URL is a numeric video path.
 * It then fetches that video's player config JSON in the background and offers its progressive
 * files for download through the system DownloadManager. onCreate sets up ads from stored flags,
 * then the search box and the web view. VimeoWebViewClient.onLoadResource takes the video id and
 * starts VideoConfigTask, whose result rebinds the floating download button. A tap on the button
 * opens a resolution list, a chosen row opens a confirmation dialog, and confirming queues the
 * file into a DownloadAllVideo folder on external storage.
 */
package org.rentalor.allvideodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.rentalor.allvideodownloader.eu.Eu_Consent_Dailog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoActivity extends AppCompatActivity implements
        ICloudMusicPlayerConstants {

    /**
     * Assigned in setUpWebView and set to null in onDestroy; the lifecycle, back and search
     * methods dereference it, so they only work between those two calls.
     */
    private DMWebVideoView webView;
    FloatingActionButton fab;
    private WebSettings webSettings;
    private SearchView searchView;
    private ProgressDialog waitingDialog;
    /**
     * urlCur is the numeric video page URL seen on the latest resource load; urlOld is the last
     * one whose config was fetched. Comparing them stops repeated resource loads of the same page
     * from fetching again.
     */
    private String urlCur;
    private String urlOld;
    private String urlConfig;
    private String idVideo;
    TextView title;
    private String mFilePath;
    ImageView btn_download;
    /**
     * Static, so every instance shares it; each successful parse replaces it with one map per
     * progressive file, keyed url, width, height and quality.
     */
    private static ArrayList<HashMap<String, String>> arrayList;
    /**
     * Written by doInBackground on the task's thread and handed to onPostExecute as the task
     * result.
     */
    ArrayList<ItemResolution> arrResolution;
    EditText searchEditText;
    /**
     * Starts at 1 and becomes 2 once the first video id is taken; onLoadResource uses it to tell
     * the first detected video from later ones.
     */
    private int count = 1;
    /**
     * These static fields point at the views of the most recent confirmation dialog; each
     * showDownloadDialog call overwrites all five.
     */
    private static Button conform_dialog_btn_yes;
    private static Button conform_dialog_btn_no;
    private static TextView conform_dialog_txt_header;
    private static TextView conform_dialog_txt_message;
    private static Dialog conform_dialog;
    ProgressDialog pDialog;
    /**
     * Screen width in pixels, filled by getWidthDevice in onCreate; setUpDialogResolution uses it
     * to pick the dialog size.
     */
    private int width;


    boolean adsShow = false;

    InterstitialAd interstitialAd;
    AdRequest interstitial_adRequest;

    /**
     * Static handle to the latest created instance; onCreate sets it before AdMobConsent reads it.
     */
    public static Activity setting_activity;
    LinearLayout linearAdsBanner;
    AdView mAdView;


    /**
     * Shows nothing when REMOVE_ADS is set or the device is offline. A user flagged EEA_USER gets
     * ads only once ADS_CONSENT_SET is true; otherwise the consent process starts instead. Any
     * other user gets ads directly. Showing ads means a banner plus an interstitial.
     */
    private void AdMobConsent() {


        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (isOnline()) {
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                        addBannnerAds();
                        showNonPersonalizedFullAds(SearchVideoActivity.this);
                    } else {
                        // setting_activity is this same instance here, because onCreate assigns it
                        // just before calling this method.
                        Eu_Consent_Dailog.DoConsentProcess(SearchVideoActivity.this, setting_activity);
                    }
                } else {
                    
                    addBannnerAds();
                    showNonPersonalizedFullAds(SearchVideoActivity.this);

                }
            }
        }


    }

    /**
     * Returns early when offline or when the container already has a child, so repeated calls add
     * at most one banner. SHOW_NON_PERSONALIZE_ADS decides whether the request carries the
     * non-personalized extras bundle.
     */
    void addBannnerAds() {
        boolean isShowingNonPersonalisedAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        linearAdsBanner = (LinearLayout) findViewById(R.id.linearAds);

        if (!isOnline() || linearAdsBanner.getChildCount() > 0) {
            return;
        }
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(MyApps.ADS_ADMOB_BANNER_ID);
        if (isShowingNonPersonalisedAds) {
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();

            // The view is added before loadAd in both branches, so the child-count check sees it
            // while the ad is still loading.
            linearAdsBanner.addView(mAdView);
            mAdView.loadAd(request);

        } else {
             AdRequest request = new AdRequest.Builder()
                     .build();

            linearAdsBanner.addView(mAdView);
            mAdView.loadAd(request);
        }
    }


    /**
     * Order matters: width is filled before any dialog needs it, and setting_activity is assigned
     * before ad setup uses it. fab is looked up after the web view starts loading. The web view
     * callbacks and onPostExecute that touch fab run on the main thread only after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWidthDevice(); // get Width device
        setting_activity = this;

        if (isOnline()) {

            // An exception from ad setup is logged and ignored, so the rest of the screen is still
            // built.
            try {

                // Ad init
                AdMobConsent();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        title = (TextView) findViewById(R.id.title);
        setUpSearch();
        setUpWebView();



        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden until a config fetch returns a list.
        fab.setVisibility(View.GONE);
        ImageView back = (ImageView) findViewById(R.id.img_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // A tap on the title opens SavedVideoActivity.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SearchVideoActivity.this,
                        SavedVideoActivity.class);
                startActivity(intent);

            }
        });

    }

    // get Width device
    public int getWidthDevice() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        return width;
    }


    // Init webview
    public void setUpWebView() {
        webView = (DMWebVideoView) findViewById(R.id.dmWebVideoView);
        webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        // Fixed starting search; user searches reload the view through searchViaVimeo.
        webView.loadUrl("https://vimeo.com/search/page:1/sort:relevance?q=justin");
        getIdVideo();


    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Blanks and stops the page and detaches both clients so no further callback reaches this
     * activity. It then destroys the view and leaves webView null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    /**
     * Going back also hides the fab until a new config fetch shows it again, since the earlier
     * page's file list no longer matches.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Steps back through web history first; only when none is left does it clear the page and let
     * the activity finish.
     */
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            back();
        } else {
            webView.loadUrl("");
            webView.stopLoading();
            super.onBackPressed();

        }
    }


    /**
     * Despite the name, it only installs a fresh VimeoWebViewClient; the id is taken later in
     * onLoadResource. The detection state (urlOld, count) lives in the activity, so it carries
     * over across searches.
     */
    public void getIdVideo() {

        webView.setWebViewClient(new VimeoWebViewClient());
    }


    /**
     * Keeps navigation inside this web view and drives both the per-page progress dialog and video
     * detection.
     */
    class VimeoWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String loadurl) {

            // Navigation stays in this view: the requested URL is loaded into it here.
            view.loadUrl(loadurl);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new dialog is created for every page start and closed in onPageFinished; it cannot
            // be cancelled by the user, so the one of an earlier start that did not finish is closed here.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(SearchVideoActivity.this);
            pDialog.setMessage("Please wait getting video....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            super.onPageStarted(view, url, favicon);
        }


        /**
         * Runs for every resource a page requests, so these checks repeat many times per page.
         * They test the page URL, not the resource url. String.matches needs the whole URL to
         * match, so search pages and other paths are skipped.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if (view.getUrl() != null) {
                if (view.getUrl().matches("https://vimeo.com/([0-9]+)")) {

                    urlCur = view.getUrl();
                    if (urlOld == null && count == 1) {
                        urlOld = urlCur;

                        int i = urlOld.lastIndexOf("/");

                        if (i != -1) {
                            idVideo = urlOld.substring(i + 1);
                            getLinkVideo();
                            count = count + 1;
                        }
                    } else {
                        // Later detections fetch again only when the page URL differs from the
                        // last fetched one, so one video page starts one task. count stays 2.
                        if (!urlOld.equals(urlCur) && count == 2) {
                            urlOld = urlCur;

                            int i = urlOld.lastIndexOf("/");

                            if (i != -1) {
                                idVideo = urlOld.substring(i + 1);
                                getLinkVideo();

                            }

                        }

                    }

                }
            }

            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {

            // Closes the dialog opened in onPageStarted for this load.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

    }

// Get video link using config api
    public void getLinkVideo() {

        // Each call starts a separate task; the task reads idVideo from the field when
        // doInBackground runs.
        new VideoConfigTask().execute();

    }

    class VideoConfigTask extends AsyncTask<Void, Void, ArrayList<ItemResolution>> {

        @Override
        protected ArrayList<ItemResolution> doInBackground(Void... arg0) {

            urlConfig = "https://player.vimeo.com/video/" + idVideo + "/config";

            String result = null;

            int statusCode;
            try {
                URL url = new URL(urlConfig);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                // Redirects are not followed, and only a 200 response is read; any other status
                // leaves result null, so the task returns no list.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("GET");
                statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {
                    InputStream inputStream = new BufferedInputStream(
                            urlConnection.getInputStream());
                    result = convertInputStreamToString(inputStream);

                }

                // If result is null or not valid JSON, the parse error is only logged and jObject
                // stays null. The next line then throws, and the outer catch returns null.
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(result);
                } catch (Exception e) {
                    Log.e("JSON", e.toString());
                }

                JSONObject obj = jObject.getJSONObject("request");
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();


                try {
                    JSONObject object = obj.getJSONObject("files");
                    JSONArray array = object.getJSONArray("progressive");

                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> listData = new HashMap<String, String>();
                        JSONObject jsonObject = array.getJSONObject(i);
                        // getString throws JSONException when a key is missing, so one incomplete
                        // entry makes the task return null instead of skipping that entry.
                        String videoUrl = jsonObject.getString("url");
                        String width = jsonObject.getString("width");
                        String height = jsonObject.getString("height");
                        String quality = jsonObject.getString("quality");

                        listData.put("url", videoUrl);
                        listData.put("width", width);
                        listData.put("height", height);
                        listData.put("quality", quality);
                        arrayList.add(listData);
                    }
                    // The shared list is replaced even when "progressive" is empty, so no file of
                    // the previous video is offered.
                    SearchVideoActivity.arrayList = arrayList;

                    // Built from the shared list of this video's files
                    arrResolution = new ArrayList<ItemResolution>();
                    for (int i = 0; i < SearchVideoActivity.arrayList.size(); i++) {
                        HashMap<String, String> item = SearchVideoActivity.arrayList.get(i);
                        // The label is height, then "x", then width; height 720 and width 1280
                        // give 720x1280. The entry also carries the file url, the video id and the
                        // quality string.
                        ItemResolution itemResolution = new ItemResolution(item.get("height") + "x" + item.get("width"), item.get("url"), idVideo, item.get("quality"));
                        arrResolution.add(itemResolution);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return arrResolution;
        }


        @Override
        protected void onPostExecute(ArrayList<ItemResolution> arrResolution) {

            // Binds this video's result; the fab is shown only when a list was built.
            setUpButtonDownload(arrResolution);

            fab.setVisibility(arrResolution == null ? View.GONE : View.VISIBLE);
            super.onPostExecute(arrResolution);
        }


    }


    // Progressdownload
    public void setUpLoadingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle("");
        waitingDialog.setMessage("Loading data. Please wait...");
        waitingDialog.show();
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(true);

    }

    /**
     * Dismisses the dialog created by setUpLoadingDialog.
     */
    public void setUpDismissLoading() {
        waitingDialog.dismiss();
    }


    // Search via vimeo
    public void searchViaVimeo(String input) {

        webView.loadUrl("https://vimeo.com/search/page:1/sort:relevance?q=" + Uri.encode(input));
        getIdVideo();

        // getCurrentFocus can return null; the resulting exception, like any other here, is
        // swallowed and the keyboard simply stays.
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);

        } catch (Exception e) {
        }
    }

    /**
     * Joins all lines with their line breaks dropped, e.g. the lines {"a": and 1} become {"a":1}.
     * The reader uses the default charset, and the input stream is closed after reading.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {

            result += line;

        }
        if (inputStream != null) {
            inputStream.close();
        }
        return result;
    }

    // Search
    public void setUpSearch() {
        searchView = (SearchView) findViewById(R.id.search);
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white_pressed));
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(Html
                .fromHtml("<font color = #FFFFFF>Search Video</font>"));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                processSearchData(query);
                searchEditText.setText(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }

        });

        searchView
                .setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus)
                            searchView.setQuery("", false);
                    }
                });
    }

    /**
     * Loads the new search and rebinds the fab with a null list, so a tap before the next video is
     * detected shows the choose-video toast.
     */
    public void processSearchData(String word) {
        searchViaVimeo(word);
        setUpButtonDownload(null);
    }


    // Button download
    public void setUpButtonDownload(final ArrayList<ItemResolution> arrayList) {
        btn_download = (ImageView) findViewById(R.id.download_btn);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (arrayList == null) {
                    Toast.makeText(getApplicationContext(),
                            "Please choose Video first.", Toast.LENGTH_SHORT)
                            .show();
                }
                setUpDialogResolution(arrayList);
            }
        });


    }

    /**
     * Shows the file list in a dialog without a title, where back and cancel both close it.
     * Choosing a row closes it and opens the confirmation for that position.
     */
    public void setUpDialogResolution(
            final ArrayList<ItemResolution> arrResolution) {

        final Dialog alert = new Dialog(SearchVideoActivity.this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.layout_video_resolution,
                null);
        final ListView listResolution = (ListView) alertLayout
                .findViewById(R.id.list_resolution);
        ImageView btnBack = (ImageView) alertLayout.findViewById(R.id.img_back);
        TextView btnCancel = (TextView) alertLayout.findViewById(R.id.cancel_download);


        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });

        ResolutionAdapter adapter = new ResolutionAdapter(this, arrResolution);
        listResolution.setAdapter(adapter);
        listResolution.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                SearchVideoActivity activity = SearchVideoActivity.this;
                showDownloadDialog(arrResolution, position, activity);
                alert.dismiss();
            }
        });
        adapter.notifyDataSetChanged();

        alert.setContentView(alertLayout);
        alert.setCanceledOnTouchOutside(false);
        // Fixed pixel sizes by screen width: 1080 or more gives 1080x1200, 720 to 1079 gives
        // 720x800, below 720 gives 480x533.
        if (width >= 1080) {
            alert.getWindow().setLayout(1080, 1200);
        } else if (width < 1080 && width >= 720) {
            alert.getWindow().setLayout(720, 800);
        } else if (width < 720) {
            alert.getWindow().setLayout(480, 533);
        }
        alert.show();


    }

    /**
     * Builds a confirmation dialog from dialog_conform_rate and keeps it and its views in the
     * static fields. Download Now downloads the entry at position, using its link and video id.
     */
    public void showDownloadDialog(final ArrayList<ItemResolution> arrResolution, final int position, final Context activity) {
        conform_dialog = new Dialog(activity);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_conform_rate);

        conform_dialog_btn_yes = (Button) conform_dialog
                .findViewById(R.id.dialog_clear_btn_yes);
        conform_dialog_btn_no = (Button) conform_dialog
                .findViewById(R.id.dialog_clear_btn_no);
        conform_dialog_txt_header = (TextView) conform_dialog
                .findViewById(R.id.dialog_clear_txt_header);
        conform_dialog_txt_message = (TextView) conform_dialog
                .findViewById(R.id.dialog_clear_txt_message);

        conform_dialog_txt_header.setText("Download");
        conform_dialog_txt_message.setText("are you sure download this video");
        conform_dialog_btn_yes.setText("Download Now");
        conform_dialog_btn_no.setText("Cancel");

        conform_dialog_btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadVideo(arrResolution.get(position).getLink(), arrResolution.get(position).getIdVideo());
                Toast.makeText(getApplicationContext(), "Downloading video! Please wait for a moment!", Toast.LENGTH_SHORT).show();
                conform_dialog.dismiss();


            }
        });
        conform_dialog_btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    // Download video
    public void downloadVideo(String url, String id) {
        try {

            String folderPath = Environment.getExternalStorageDirectory()
                    + File.separator + "DownloadAllVideo" + File.separator;
            if (!new File(folderPath).exists()) {
                // mkdir creates only the last directory level.
                new File(folderPath).mkdir();
            }
            if (url.contains(".mp4")) {
                mFilePath = "file://" + folderPath + "/" + id + ".mp4";
            } else if (url.contains(".3gp")) {
                mFilePath = "file://" + folderPath + "/" + id + ".3gp";
            } else if (url.contains(".avi")) {
                mFilePath = "file://" + folderPath + "/" + id + ".avi";
            }

            DownloadManager manager;
            Uri downloadUri = Uri.parse(url);

            DownloadManager.Request request = new DownloadManager.Request(
                    downloadUri);
            request.setDestinationUri(Uri.parse(mFilePath));
            // The system notification shows while the file downloads and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
                if (adsShow && isOnline()) {
                    adsShow = false;
                }
            }

            manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue hands the transfer to the system service and returns at once; an exception
            // during setup is only logged.
            manager.enqueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Checking network is connected or not.
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            return netInfo.isConnectedOrConnecting();

        } catch (Exception e) {
            return false;

        }
    }


    /**
     * Despite the name, the request is non-personalized only when SHOW_NON_PERSONALIZE_ADS is set.
     * A transparent loading dialog shows while the interstitial loads, and the listener closes it
     * on load, failure or close.
     */
    public void showNonPersonalizedFullAds(Context context) {

        //Show Loding Dailog Box
        Dialog dialogloader = new Dialog(context);
        try {
            dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogloader.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialogloader.setContentView(R.layout.fb_int);
            dialogloader.setCancelable(false);
            // The back key cannot close the loader, but a touch outside it can.
            dialogloader.setCanceledOnTouchOutside(true);

            dialogloader.show();
            dialogloader.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
        } else {
            interstitial_adRequest = new AdRequest.Builder()
                    .build();
        }

        // Loading Interstitial Ads
        interstitialAd = new InterstitialAd(SearchVideoActivity.this);
        interstitialAd.setAdUnitId(MyApps.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);
        interstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                // The loader is closed before the ad is shown over the activity.
                dialogloader.cancel();

                interstitialAd.show();


                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                try {
                    dialogloader.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClosed() {
                try {
                    dialogloader.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Network extras with npa set to 1, the AdMob extra that asks for non-personalized ads. The
     * banner and the interstitial both attach it when SHOW_NON_PERSONALIZE_ADS is set.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
