package com.taltatro.camerasdk;

import static com.taltatro.camerasdk.CameraTestSupport.idleUntil;
import static com.taltatro.camerasdk.CameraTestSupport.row;
import static com.taltatro.camerasdk.CameraTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.annotation.Config;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraRecordTest {

    @Test
    public void sdCardRecordingIsListedAndPlayedBack() {
        String id = "VSTC500001PLAYB";
        NativeCaller.putCamera(id, "rec-pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSdCardActivity.class)
                .putExtra("cameraId", id).putExtra("cameraPwd", "rec-pass");
        CameraSdCardActivity sdCard = Robolectric.buildActivity(CameraSdCardActivity.class, intent).setup().get();
        sdCard.findViewById(R.id.camera_sd_card_record_btn).performClick();
        CameraRecordActivity records = startNext(sdCard, CameraRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.camera_remote_record_rv);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("远程录像文件", records.getTitle().toString());
        TextView first = row(list, 0).findViewById(R.id.camera_item_rv_remote_record_title_tv);
        assertEquals("20240105083000_010.h264", first.getText().toString());

        row(list, 0).performClick();
        CameraRemotePlayActivity play = startNext(records, CameraRemotePlayActivity.class);
        TextView time = play.findViewById(R.id.camera_remote_play_time_tv);
        // the camera's clock is at GMT+8: the recording's first frame is 08:30 UTC
        idleUntil(() -> "2024-01-05 16:30:00".contentEquals(time.getText()));

        SeekBar seekBar = play.findViewById(R.id.camera_remote_play_sb);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleUntil(() -> "2024-01-05 16:35:00".contentEquals(time.getText()));
        assertEquals(50, seekBar.getProgress());
    }
}
