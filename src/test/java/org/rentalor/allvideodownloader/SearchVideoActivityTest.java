/*
 * Robolectric tests for the search screen. Before each test, VideoConfigServer is started over
 * target/videos, a folder of empty files named by video id and resolution plus one playlist file.
 * visit() imitates the web view opening a page and loading a resource of it. The tests follow a
 * submitted query to its search page, a video page to its resolution list and queued download,
 * pages without files, back navigation, and the ads under each consent flag. AsyncTasks run
 * inline, so work the screen starts finishes before the assertions.
 */
package org.rentalor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentalor.allvideodownloader.host.VideoConfigServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {
    /**
     * Ids used in page paths: VIDEO has two mp4 files, STREAM_ONLY only an m3u8, and any other id,
     * such as 1234, has nothing.
     */
    static final String VIDEO = "76979871";
    static final String STREAM_ONLY = "555";

    @Before
    public void serveVideos() throws IOException {
        File videos = new File("target/videos");
        videos.mkdirs();
        // Only the names matter. The tests expect the 1280x720 file to appear as the row labelled
        // 720x1280 and 720p, and two mp4 files to give two rows.
        new File(videos, VIDEO + "_640x360.mp4").createNewFile();
        new File(videos, VIDEO + "_1280x720.mp4").createNewFile();
        new File(videos, STREAM_ONLY + ".m3u8").createNewFile();
        VideoConfigServer.start(videos);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static SearchVideoActivity openSearch() {
        // Starting from home means the search screen receives the intent the home button sends.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_search).performClick();
        return Robolectric.buildActivity(SearchVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Puts the web view on a page, as the engine would record it, and lets the engine report a resource load. */
    static void visit(SearchVideoActivity search, String url) {
        WebView webView = search.findViewById(R.id.dmWebVideoView);
        webView.loadUrl(url);
        shadowOf(webView).pushEntryToHistory(url);
        // The reported resource is the page URL with /player.js appended. Idling the main looper
        // afterwards lets the screen's response reach the views before the caller asserts.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, url + "/player.js");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOpensSearchAndASubmittedQueryLoadsItsSearchPage() {
        SearchVideoActivity search = openSearch();
        WebView webView = search.findViewById(R.id.dmWebVideoView);
        // The screen opens on a fixed search for justin; a submitted query loads page 1 of the
        // search sorted by relevance.
        assertEquals("https://vimeo.com/search/page:1/sort:relevance?q=justin", webView.getUrl());
        ((SearchView) search.findViewById(R.id.search)).setQuery("cats", true);
        assertEquals("https://vimeo.com/search/page:1/sort:relevance?q=cats", webView.getUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, webView.getUrl(), null);
        // The dialog from the first start is kept, because a second start for the same page must
        // not leave it showing once the page finishes.
        ProgressDialog firstStart = search.pDialog;
        client.onPageStarted(webView, webView.getUrl(), null); // the same page started again, as a redirect does
        client.onPageFinished(webView, webView.getUrl());
        assertFalse(firstStart.isShowing());
        // With no video page visited, the fab only shows a toast.
        search.fab.performClick();
        assertEquals("Please choose Video first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoPageFetchesItsFilesAndTheChosenOneIsDownloaded() {
        SearchVideoActivity search = openSearch();
        // A search page leaves the fab hidden; a page whose path is a video id shows it.
        visit(search, "https://vimeo.com/search/page:1/sort:relevance?q=cats");
        assertEquals(View.GONE, search.fab.getVisibility());
        visit(search, "https://vimeo.com/" + VIDEO);
        assertEquals(View.VISIBLE, search.fab.getVisibility());

        search.fab.performClick();
        Dialog resolutions = ShadowDialog.getLatestDialog();
        ListView list = resolutions.findViewById(R.id.list_resolution);
        // populateItems lets the shadow ListView take its items from the adapter.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the 1280x720 file, shown as height x width (720x1280) with quality 720p.
        assertEquals("720x1280", ((TextView) row.findViewById(R.id.txt_resolution)).getText().toString());
        assertEquals("720p", ((TextView) row.findViewById(R.id.txt_quality)).getText().toString());
        // Picking a row closes the resolution dialog and opens a confirm dialog.
        shadowOf(list).performItemClick(1);
        assertFalse(resolutions.isShowing());

        DownloadManager manager = (DownloadManager) search.getSystemService(Context.DOWNLOAD_SERVICE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No queues nothing, so request 0 does not exist. showDownloadDialog then reopens the
        // confirm dialog for the same row, and yes queues the download.
        confirm.findViewById(R.id.dialog_clear_btn_no).performClick();
        assertNull(shadowOf(manager).getRequest(0));
        search.showDownloadDialog(search.arrResolution, 1, search);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_btn_yes).performClick();
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The request fetches the chosen file from the server's /files/ path and saves it under
        // external storage as DownloadAllVideo/<id>.mp4, without the resolution in the name.
        assertTrue(shadowOf(request).getUri().toString().endsWith("/files/" + VIDEO + "_1280x720.mp4"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DownloadAllVideo/" + VIDEO + ".mp4"),
                new File(shadowOf(request).getDestination().getPath()));
        assertEquals("Downloading video! Please wait for a moment!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoWithoutFilesOrConfigOffersNoneOfAnEarlierVideosFiles() {
        SearchVideoActivity search = openSearch();
        // Id 1234 has neither files nor config, so no resolution list is built and the fab only
        // shows a toast.
        visit(search, "https://vimeo.com/1234");
        assertNull(search.arrResolution);
        search.fab.performClick();
        assertEquals("Please choose Video first.", ShadowToast.getTextOfLatestToast());

        // After a video with files, a stream-only video must offer an empty list rather than the
        // previous video's two rows.
        visit(search, "https://vimeo.com/" + VIDEO);
        visit(search, "https://vimeo.com/" + STREAM_ONLY);
        search.fab.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_resolution);
        assertEquals(0, list.getAdapter().getCount());
        // Likewise, moving from a video with files to one without hides the fab again.
        visit(search, "https://vimeo.com/" + VIDEO);
        visit(search, "https://vimeo.com/1234");
        assertEquals(View.GONE, search.fab.getVisibility());
    }

    @Test
    public void backWalksTheHistoryHidingTheFabThenCloses() {
        SearchVideoActivity search = openSearch();
        visit(search, "https://vimeo.com/search/page:1/sort:relevance?q=cats");
        visit(search, "https://vimeo.com/" + VIDEO);
        assertEquals(View.VISIBLE, search.fab.getVisibility());
        // The first back goes one page back in the web view's history, to the search page, so the
        // fab hides and the screen stays open. With no history left, the second back finishes the
        // screen.
        search.onBackPressed();
        assertEquals(View.GONE, search.fab.getVisibility());
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void adsFollowTheConsentFlags() {
        // With non-personalized ads, the banner is added and the interstitial request carries
        // npa=1.
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
        SearchVideoActivity search = openSearch();
        assertEquals(1, ((LinearLayout) search.findViewById(R.id.linearAds)).getChildCount());
        assertEquals("1", search.interstitial_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the ad loader, cancelled by the failed load

        // EEA_USER=true holds the banner back and shows the consent dialog; Continue records
        // personalized consent.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        search = openSearch();
        assertEquals(0, ((LinearLayout) search.findViewById(R.id.linearAds)).getChildCount());
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.eudialog_rel_continue).performClick();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertFalse(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));

        // REMOVE_ADS=true, or no active network (isOnline false), leaves linearAds empty.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertEquals(0, ((LinearLayout) openSearch().findViewById(R.id.linearAds)).getChildCount());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(0, ((LinearLayout) openSearch().findViewById(R.id.linearAds)).getChildCount());
    }
}
