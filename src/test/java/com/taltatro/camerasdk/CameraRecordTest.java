/*
 * Robolectric tests of the recording screens: each registers a camera with NativeCaller, builds an
 * activity from an intent, and drives it by clicks, seek-bar events and BridgeService callbacks
 * that act as the camera's answers. A screen opened by a click is taken with startNext, which
 * builds the activity from the intent its parent started. Waits go through idleUntil, which runs
 * the main looper and moves its clock on until a condition holds. The flows covered are listing
 * and seeking in camera recordings, adding a later page once, opening a local file in an outside
 * player, and sound after a pause.
 */
package com.taltatro.camerasdk;

import static com.taltatro.camerasdk.CameraTestSupport.idleUntil;
import static com.taltatro.camerasdk.CameraTestSupport.row;
import static com.taltatro.camerasdk.CameraTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.ui.CameraRemotePlayActivity;
import com.taltatro.camerasdk.ui.CameraSdCardActivity;
import com.taltatro.camerasdk.ui.CameraRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraRecordTest {

    @Test
    public void sdCardRecordingIsListedAndPlayedBack() {
        // Each test in this class uses its own camera id.
        String id = "VSTC500001PLAYB";
        NativeCaller.putCamera(id, "rec-pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSdCardActivity.class)
                .putExtra("cameraId", id).putExtra("cameraPwd", "rec-pass");
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        CameraSdCardActivity sdCard = Robolectric.buildActivity(CameraSdCardActivity.class, intent).setup().get();
        sdCard.findViewById(R.id.camera_sd_card_record_btn).performClick();
        CameraRecordActivity records = startNext(sdCard, CameraRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.camera_remote_record_rv);
        // The list fills after the camera answers, so the test waits for exactly the three rows it
        // expects rather than reading at once.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("远程录像文件", records.getTitle().toString());
        TextView first = row(list, 0).findViewById(R.id.camera_item_rv_remote_record_title_tv);
        // Row 0 is the file the click below opens; its 08:30 start is what the play screen shows
        // as 16:30 at GMT+8.
        assertEquals("20240105083000_010.h264", first.getText().toString());

        row(list, 0).performClick();
        CameraRemotePlayActivity play = startNext(records, CameraRemotePlayActivity.class);
        TextView time = play.findViewById(R.id.camera_remote_play_time_tv);
        // the camera's clock is at GMT+8: the recording's first frame is 08:30 UTC
        idleUntil(() -> "2024-01-05 16:30:00".contentEquals(time.getText()));

        SeekBar seekBar = play.findViewById(R.id.camera_remote_play_sb);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
        // as when a user lets go of the thumb.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Progress 50 moves the shown time from 16:30:00 to 16:35:00, five minutes on.
        idleUntil(() -> "2024-01-05 16:35:00".contentEquals(time.getText()));
        // The bar must still hold 50 after the looper has run, and must not be moved back by
        // playback updates.
        assertEquals(50, seekBar.getProgress());
    }

    /**
     * In these tests flag 2 opens the camera's recording list and flag 1 the local files in the
     * movies directory.
     */
    private static Intent records(String id, int flag) {
        return new Intent(RuntimeEnvironment.getApplication(), CameraRecordActivity.class).putExtra("cameraId", id).putExtra("flag", flag);
    }

    @Test
    public void aLaterPageOfRecordingsIsAddedOnce() {
        String id = "VSTC500002PAGES";
        NativeCaller.putCamera(id, "rec-pass");
        CameraRecordActivity records = Robolectric.buildActivity(CameraRecordActivity.class, records(id, 2)).setup().get();
        RecyclerView list = records.findViewById(R.id.camera_remote_record_rv);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // the camera answers the next page with one more recording
        BridgeService.CallBack_RecordFileSearchResult(id, "20240105100000_010.h264", 1048576, 4, 1, 1, 20, 1);
        // With a condition that is already true, idleUntil runs the main looper once and returns,
        // delivering what the callback posted.
        idleUntil(() -> true);
        // The later page holds one file, so the list must grow from three rows to four; a second
        // insertion of that page would give five.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aLocalRecordingOpensInAVideoPlayer() throws Exception {
        String id = "VSTC500003LOCAL";
        Application app = RuntimeEnvironment.getApplication();
        // The screen is expected to find local recordings in the app's movies directory under
        // vst_camera, named by camera id plus _1.mp4.
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "vst_camera");
        dir.mkdirs();
        new File(dir, id + "_1.mp4").createNewFile();
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
        CameraRecordActivity records = Robolectric.buildActivity(CameraRecordActivity.class, records(id, 1)).setup().get();
        RecyclerView list = records.findViewById(R.id.camera_remote_record_rv);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        Intent play = shadowOf(records).getNextStartedActivity();
        assertNotNull(play);
        // The test requires a content URI, so a file URI would fail here.
        assertEquals("content", play.getData().getScheme());
    }

    @Test
    public void playbackSoundPlaysFromTheStartAndAfterAPause() {
        String id = "VSTC500004SOUND";
        NativeCaller.putCamera(id, "rec-pass");
        AtomicInteger played = new AtomicInteger();
        // The listener adds up the bytes written to any AudioTrack, so played turns positive once
        // sound is output.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraRemotePlayActivity.class)
                .putExtra("cameraId", id).putExtra("fileName", "20240105083000_010.h264").putExtra("fileSize", 1048576);
        ActivityController<CameraRemotePlayActivity> play = Robolectric.buildActivity(CameraRemotePlayActivity.class, intent).setup();
        BridgeService.CallBack_PlaybackVideoData(id, new byte[320], 0, 320, 0, 0, 0, 6, 0, 0f, 0f);
        idleUntil(() -> played.get() > 0);
        // a frame still queued when the screen pauses does not keep playback paused on return
        BridgeService.CallBack_PlaybackVideoData(id, new byte[320], 1, 320, 0, 0, 0, 0, 0, 0f, 0f);
        // Pausing with a frame still queued, then resuming, is the case the final wait checks.
        play.pause();
        idleUntil(() -> true);
        play.resume();
        // Reset after resume so only audio written after returning counts; the last wait times out
        // if playback stayed paused.
        played.set(0);
        BridgeService.CallBack_PlaybackVideoData(id, new byte[320], 0, 320, 0, 0, 0, 6, 0, 0f, 0f);
        idleUntil(() -> played.get() > 0);
    }
}
