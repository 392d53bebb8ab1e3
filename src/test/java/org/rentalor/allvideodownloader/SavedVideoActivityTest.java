/*
 * Robolectric tests for the saved-videos screen, reached the way a user reaches it: home opens
 * search, and the search title opens the saved list. Each test seeds MediaStore rows with matching
 * empty files through saveVideo, opens the list, and checks what the screen shows or does. The
 * cases cover which videos appear and in what order, playback, single and bulk deletion, reloads
 * on download-complete broadcasts, and the ad banner under the consent flags. AsyncTasks run
 * inline, so each load has finished before the next assertion.
 */
package org.rentalor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SavedVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        // Runs every AsyncTask on the calling thread, so loads started by an activity finish
        // before control returns to the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Puts a video on the device as its media scanner would: in MediaStore and on storage. */
    File saveVideo(String folder, String name, long dateTaken) throws IOException {
        // The folder (DownloadAllVideo or Other) and DATE_TAKEN are the two values the tests below
        // vary.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + folder + "/");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        Uri video = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The path is read back from the DATA column instead of being built by hand, so the file
        // is created exactly where the MediaStore row says it is.
        try (Cursor cursor = app.getContentResolver().query(video, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // An empty file is enough because the tests check only existence. Parent folders are
        // created first because createNewFile does not create them.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** Opens the saved list as the app does: from the search screen's title. */
    static ActivityController<SavedVideoActivity> openSaved() {
        // Going through the search screen means the saved list is started with the same intent the
        // app sends; setup() then drives it to the resumed, visible state.
        SearchVideoActivity search = SearchVideoActivityTest.openSearch();
        search.findViewById(R.id.title).performClick();
        return Robolectric.buildActivity(SavedVideoActivity.class, shadowOf(search).getNextStartedActivity()).setup();
    }

    static ListView list(SavedVideoActivity saved) {
        return saved.findViewById(R.id.list_video_folder);
    }

    static String name(SavedVideoActivity saved, int row) {
        // A fresh row view is built from the adapter for the given position, so the text always
        // reflects the adapter's current data.
        return ((TextView) list(saved).getAdapter().getView(row, null, list(saved)).findViewById(R.id.fileManagerFileName)).getText().toString();
    }

    @Test
    public void savedListShowsTheAppsVideosNewestFirstOrTheNoVideoText() throws IOException {
        SavedVideoActivity saved = openSaved().get();
        // With no videos saved, the empty-state text shows and the list is hidden.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_video_folder).getVisibility());
        assertEquals(View.GONE, list(saved).getVisibility());

        saveVideo("DownloadAllVideo", "old.mp4", 1000);
        saveVideo("DownloadAllVideo", "new.mp4", 2000);
        saveVideo("Other", "elsewhere.mp4", 3000);
        // The screen is opened again because the first instance loaded before these videos
        // existed. Only DownloadAllVideo rows are listed, newest first: new.mp4 (2000) is row 0
        // and old.mp4 (1000) row 1, while elsewhere.mp4 is left out even though it is the newest
        // at 3000.
        saved = openSaved().get();
        assertEquals(View.GONE, saved.findViewById(R.id.no_video_folder).getVisibility());
        assertEquals(2, list(saved).getAdapter().getCount());
        assertEquals("new.mp4", name(saved, 0));
        assertEquals("old.mp4", name(saved, 1));
    }

    @Test
    public void tappingARowPlaysThatVideo() throws IOException {
        File video = saveVideo("DownloadAllVideo", "clip.mp4", 1000);
        SavedVideoActivity saved = openSaved().get();
        list(saved).getAdapter().getView(0, null, list(saved)).findViewById(R.id.layout_video_item).performClick();
        // Clicking the row starts the player with an intent; the player is built from that intent
        // so the test can check which path it plays.
        Intent play = shadowOf(saved).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.streaming_video));
        assertEquals(video.getPath(), videoView.getVideoURIString());
        // The shadow does not prepare media on its own, so onPrepared is called by hand, after
        // which playback must be in the started state.
        videoView.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

        // The player's search button leads back to the search screen, and the back key finishes
        // the player.
        player.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchVideoActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aRowsDeleteIconDeletesItsFileAndDropsTheRow() throws IOException {
        // first.mp4 is the newer video (2000 against 1000), so it is row 0, the row whose delete
        // icon is clicked.
        File first = saveVideo("DownloadAllVideo", "first.mp4", 2000);
        File second = saveVideo("DownloadAllVideo", "second.mp4", 1000);
        SavedVideoActivity saved = openSaved().get();
        list(saved).getAdapter().getView(0, null, list(saved)).findViewById(R.id.delete_img).performClick();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, list(saved).getAdapter().getCount());
        assertEquals("second.mp4", name(saved, 0));
        // The last broadcast sent must be a media-scanner request for the deleted file's URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(first), scan.getData());
    }

    @Test
    public void deleteVideoDeletesTheMarkedVideosOnly() throws IOException {
        File[] files = {saveVideo("DownloadAllVideo", "a.mp4", 1), saveVideo("DownloadAllVideo", "b.mp4", 2),
                saveVideo("DownloadAllVideo", "c.mp4", 3)};
        SavedVideoActivity saved = openSaved().get();
        // Marking all and then unmarking all leaves no row checked, so isVideoCheck is false and
        // deleteVideo removes nothing: all three rows remain.
        saved.markAll();
        saved.unMarkAll();
        assertFalse(saved.isVideoCheck());
        saved.deleteVideo();
        assertEquals(3, list(saved).getAdapter().getCount());

        // With every row marked, deleteVideo removes all three files, empties the list and toasts
        // Deleted.
        saved.markAll();
        assertTrue(saved.isVideoCheck());
        saved.deleteVideo();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(saved).getAdapter().getCount());
        for (File file : files) {
            assertFalse(file.getName(), file.exists());
        }
    }

    @Test
    public void aCompletedDownloadReloadsTheOpenListUntilItStops() throws IOException {
        // The controller is kept so the same activity instance can be paused, stopped and
        // restarted below.
        ActivityController<SavedVideoActivity> controller = openSaved();
        SavedVideoActivity saved = controller.get();
        saveVideo("DownloadAllVideo", "done.mp4", 1000);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling the main looper delivers the broadcast. Afterwards the latest dialog must be a
        // ProgressDialog that is no longer showing, and the new video must be at row 0.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals("done.mp4", name(saved, 0));

        // While the screen is stopped, a broadcast must have no effect: the latest dialog is still
        // the first one, and the list keeps one row even though later.mp4 now exists.
        controller.pause().stop();
        saveVideo("DownloadAllVideo", "later.mp4", 2000);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(1, list(saved).getAdapter().getCount());

        // After restart and resume, broadcasts take effect again. This one picks up later.mp4,
        // saved while the screen was stopped, which as the newer video (2000) becomes row 0.
        controller.restart().resume();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("later.mp4", name(saved, 0));
    }

    @Test
    public void bannerFollowsTheConsentFlags() {
        // With no flags set, linearAds holds one child, the banner; REMOVE_ADS=true leaves it
        // empty.
        assertEquals(1, ((LinearLayout) openSaved().get().findViewById(R.id.linearAds)).getChildCount());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertEquals(0, ((LinearLayout) openSaved().get().findViewById(R.id.linearAds)).getChildCount());

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // EEA_USER=true with ads allowed also leaves linearAds empty and shows the consent dialog,
        // whose exit choice finishes the screen.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        SavedVideoActivity saved = openSaved().get();
        assertEquals(0, ((LinearLayout) saved.findViewById(R.id.linearAds)).getChildCount());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.eudialog_rel_exit).performClick();
        assertTrue(saved.isFinishing());
    }
}
