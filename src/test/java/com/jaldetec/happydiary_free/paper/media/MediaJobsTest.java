/*
 * Robolectric tests that drive a FullDiary activity to add, play and record video and audio on its
 * MediaPaper, checking the copied files, the saved HTML, the time texts, the seek bars and the
 * error dialogs. setUp opens a fresh diary in edit mode for every test. The helpers tap a media
 * button and then a chooser button, answer the FileExplorer request with a newly written file, and
 * then sleep and idle the main looper until the copy's progress dialog closes. Playback is faked
 * by registering a duration or an exception with ShadowMediaPlayer before the play tap. Time is
 * then advanced with idle so that timer updates and end-of-clip handling run.
 */
package com.jaldetec.happydiary_free.paper.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldetec.happydiary_free.database.DiaryEntry;
import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.FullDiary;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.TestSupport;
import com.jaldetec.happydiary_free.paper.MediaPaper;
import com.jaldetec.happydiary_free.paper.io.FileExplorer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Video and audio on a page: adding, playing, recording, and the unplayable-file errors. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private FullDiary diary;
    private MediaPaper paper;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Creates the folder that TestSupport.DB sits in, so the diary database can be created
        // when open inserts the entry.
        new File(TestSupport.DB).getParentFile().mkdirs();
        // A new diary of 5 Mar 2012, open in edit mode.
        diary = open("112030501", 1);
        // The first MediaPaper found depth-first in the window; every test adds its media to this
        // page.
        paper = find(diary.getWindow().getDecorView(), MediaPaper.class);
    }

    private static FullDiary open(String name, int mode) {
        // The entry has to be in the database before the activity is built, because the activity
        // is started with this same name as its title.
        DiaryEntry entry = new DiaryEntry();
        entry.setDiaryName(name);
        DiaryUtils.getDiaryDatabase(RuntimeEnvironment.getApplication()).insertDiary(entry);
        FullDiary diary = Robolectric.buildActivity(FullDiary.class,
                new Intent().putExtra("title", name).putExtra("start mode", mode)).setup().get();
        // Lets delayed work queued during setup run before the test touches the views.
        idle(1000);
        return diary;
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, including the
     * starting view itself; it returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void media(String path, int duration) {
        // Tells the shadow player the clip length for this path; the second MediaInfo argument is
        // the preparation delay, here none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static String message() {
        // Text of the newest alert dialog; this fails with a null pointer when no alert has been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A finger on the seek bar stops page flips until it is lifted. */
    private void assertDragStopsPageFlips(View seekBar) {
        // Down at x 1, then a move to x 60 on the same row, so the bar sees a drag.
        seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 5, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 5, 0));
        // swipeEnabled is a private FullDiary field, so it is read by reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(diary, "swipeEnabled"));
        seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 5, 0));
        assertTrue((Boolean) ReflectionHelpers.getField(diary, "swipeEnabled"));
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward, running every task posted or due within that many
        // milliseconds.
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    /** Taps the media button, then the chooser button. */
    private void choose(int buttonId, int which) {
        diary.findViewById(buttonId).performClick();
        shadowMainLooper().idle();
        // which is BUTTON_POSITIVE for the library and BUTTON_NEGATIVE for recording, as the call
        // sites use them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowMainLooper().idle();
    }

    /** Answers the file explorer that the chooser's library button opened with a new file. */
    private void pickFromLibrary(int buttonId, String name, int format) throws IOException {
        File source = new File(Environment.getExternalStorageDirectory(), name);
        // Three bytes are enough to give the copy job a real file to copy.
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        choose(buttonId, DialogInterface.BUTTON_POSITIVE);
        Intent request = shadowOf(diary).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorer.class.getName(), request.getComponent().getClassName());
        // The call sites pass format 3 for audio and 2 for video; the same value is echoed back in
        // the result.
        assertEquals(format, request.getIntExtra("files format", 0));
        shadowOf(diary).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("path", source.getPath()).putExtra("files format", format));
    }

    /** The copy runs on its own thread after 500 ms and reports through the main looper. */
    private void waitCopy() throws InterruptedException {
        // Polls for up to 400 × 10 ms, about 4 s; each idle delivers whatever the copy thread has
        // posted to the main looper.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowMainLooper().idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String addAudio(String name) throws Exception {
        pickFromLibrary(R.id.recordButton, name, 3);
        waitCopy();
        File[] copies = new File(paper.getMediaDir(), "audio").listFiles();
        // Expects exactly one copy in the audio folder, so each test calls this only once.
        assertEquals(1, copies.length);
        return copies[0].getPath();
    }

    private VideoPlayerView addVideo() throws Exception {
        pickFromLibrary(R.id.videoButton, "clip.mp4", 2);
        VideoPlayerView player = find(paper, VideoPlayerView.class);
        // The copy's path is already set before the copy runs, so metadata can be registered for
        // it here.
        String copy = player.filePath;
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // 32500000 microseconds is half of the 65000 ms duration, the middle of the clip.
        ShadowMediaMetadataRetriever.addFrame(copy, 32500000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The metadata is registered before waiting, while the copy still sits on its 500 ms
        // delay.
        waitCopy();
        return player;
    }

    @Test
    public void addedVideoIsCopiedWithAThumbnailAndShowsIt() throws Exception {
        VideoPlayerView player = addVideo();
        String copy = player.filePath;
        assertTrue(copy.startsWith(paper.getMediaDir() + "video/"));
        assertTrue(new File(copy).exists());
        // Derives the thumbnail path from the copy's path, for example .../video/x.mp4 gives
        // .../thumb/x.jpg.
        assertTrue(new File(copy.replace("video", "thumb").replace(".mp4", ".jpg")).exists());
        assertTrue(player.surfaceView.getBackground() instanceof BitmapDrawable);

        // Out of edit mode a tap on the video offers an outside player.
        diary.onBackPressed();
        shadowMainLooper().idle();
        player.performClick();
        // The started intent is a chooser; the ACTION_VIEW intent for the copy is carried in its
        // EXTRA_INTENT.
        Intent view = shadowOf(diary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(copy, view.getData().getPath());
    }

    @Test
    public void videoPlaysWithTimesAndSeekBarAndReturnsToItsThumbnail() throws Exception {
        VideoPlayerView player = addVideo();
        media(player.filePath, 65000);
        player.playButton.performClick();
        shadowMainLooper().idle();
        // 65000 ms is 65 s, shown as 1 minute 5 seconds.
        assertEquals("01:05", player.totalText.getText().toString());
        assertEquals(View.VISIBLE, player.totalText.getVisibility());
        idle(2500);
        // 2500 ms shows as 00:02, since the part-second is dropped; the 150 ms tolerance on
        // progress allows for update ticks.
        assertEquals("00:02", player.positionText.getText().toString());
        assertEquals(2500, player.seekBar.getProgress(), 150);

        assertDragStopsPageFlips(player.seekBar);

        // Played to the end: back to the play icon and the thumbnail, and the next tap plays again.
        idle(70000);
        assertNull(player.mediaPlayer);
        assertEquals(0, player.seekBar.getProgress());
        assertEquals(View.VISIBLE, player.bigPlayButton.getVisibility());
        assertTrue(player.surfaceView.getBackground() instanceof BitmapDrawable);
        player.playButton.performClick();
        shadowMainLooper().idle();
        assertTrue(player.mediaPlayer.isPlaying());

        // A second tap stops it.
        player.playButton.performClick();
        shadowMainLooper().idle();
        assertNull(player.mediaPlayer);
    }

    @Test
    public void recordingStopsOnTapOrAtTheLimitIsSavedAndPlaysBack() throws IOException {
        choose(R.id.recordButton, DialogInterface.BUTTON_NEGATIVE);
        AudioPanel panel = find(paper, AudioPanel.class);
        View button = panel.findViewById(R.id.play);
        button.performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(panel, "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // The first tap starts recording into a new file in the page's audio folder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        String clip = shadow.getOutputPath();
        assertTrue(clip.startsWith(paper.getMediaDir() + "audio/"));

        button.performClick();
        // The second tap on the same button stops the recording and releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        // The page keeps the clip, relative to its folder.
        diary.onBackPressed();
        idle(1000);
        String page = new String(Files.readAllBytes(new File(paper.getMediaDir(), "index.html").toPath()), "UTF-8");
        // The page stores the path relative to the media folder: the clip path with the media
        // folder prefix cut off, such as audio/... .
        assertTrue(page, page.contains("value=\"" + clip.substring(paper.getMediaDir().length()) + "\""));

        // The recorded clip plays.
        Files.write(new File(clip).toPath(), new byte[] {1});
        media(clip, 3000);
        button.performClick();
        shadowMainLooper().idle();
        assertTrue(panel.player.isPlaying());
        assertEquals("00:03", panel.durationText.getText().toString());
        // The third tap stops playback.
        button.performClick();

        // A second recording is cut at the time limit.
        diary.findViewById(R.id.editmodebtn).performClick();
        shadowMainLooper().idle();
        choose(R.id.recordButton, DialogInterface.BUTTON_NEGATIVE);
        ViewGroup items = (ViewGroup) panel.getParent();
        AudioPanel second = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            // The new panel is the AudioPanel in the same parent that is not the first one.
            if (items.getChildAt(i) instanceof AudioPanel && items.getChildAt(i) != panel) {
                second = (AudioPanel) items.getChildAt(i);
            }
        }
        second.findViewById(R.id.play).performClick();
        recorder = ReflectionHelpers.getField(second, "recorder");
        // Runs the timeout task directly instead of waiting out the real recording limit.
        new RecordTimeoutTask(second).run();
        shadowMainLooper().idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(diary.getString(R.string.recordend), message());
    }

    @Test
    public void audioFromTheLibraryPlaysWithSeekBarAndTimes() throws Exception {
        String copy = addAudio("song.mp3");
        // 3725000 ms is 3725 s, which is 62 minutes and 5 seconds.
        media(copy, 3725000);
        AudioPanel panel = find(paper, AudioPanel.class);
        panel.findViewById(R.id.play).performClick();
        shadowMainLooper().idle();
        // Hours fold into minutes.
        assertEquals("62:05", panel.durationText.getText().toString());
        idle(65500);
        // 65500 ms is 65 s, shown as 01:05.
        assertEquals("01:05", panel.positionText.getText().toString());
        assertEquals(65500, panel.seekBar.getProgress(), 150);

        assertDragStopsPageFlips(panel.seekBar);

        // Idling for the whole duration again runs well past the end, so the player is released
        // and the position text resets.
        idle(3725000);
        assertNull(panel.player);
        assertEquals("00:00", panel.positionText.getText().toString());
    }

    @Test
    public void unplayableFilesShowTheirErrorMessage() throws Exception {
        String copy = addAudio("bad.amr");
        // Registers a failure for this path, so the shadow player throws when it is given this
        // file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(copy), new IOException("bad"));
        AudioPanel panel = find(paper, AudioPanel.class);
        panel.findViewById(R.id.play).performClick();
        shadowMainLooper().idle();
        assertEquals(diary.getString(R.string.error_audio_msg), message());
        assertNull(panel.player);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();

        // With the file gone, the panel shows a different message, play_error, instead of the
        // player error.
        new File(copy).delete();
        panel.findViewById(R.id.play).performClick();
        shadowMainLooper().idle();
        assertEquals(diary.getString(R.string.play_error), message());
    }

    @Test
    public void savedVideoWithoutAFileLoadsWithoutAPlayer() throws IOException {
        // Writes a saved page straight into the diary folder, named after the diary with ~mp
        // appended, with a title and a videoview paragraph that points at no file.
        File dir = new File(DiaryUtils.currentDiaryDir + "112030601~mp");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), ("<html><body><p class=\"UserTitle\">t</p>"
                + "<p class=\"videoview\" id=\"1\" style=\"left:0px;top:0px\"></p></body></html>").getBytes());
        // Opens the diary that owns the folder written above, in mode 2.
        FullDiary saved = open("112030601", 2);
        assertEquals("t", ((TextView) saved.findViewById(R.id.diary_title)).getText().toString());
        // The videoview entry is dropped: the page loads its title but builds no VideoPlayerView.
        assertNull(find(saved.getWindow().getDecorView(), VideoPlayerView.class));
    }
}
