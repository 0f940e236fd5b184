/*
 * Robolectric tests of CameraPlayActivity and the screens it opens. play starts it with a camera
 * id, password and name. NativeCaller holds each camera's real password, so whether the connection
 * succeeds depends on whether the two passwords match. The tests check the connection toasts and
 * the saved password. They also check talk, the snapshot and recording, and that the picture and
 * recording then appear in the local-picture and record screens, each opened with startNext.
 */
package com.taltatro.camerasdk;

import static com.taltatro.camerasdk.CameraTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.taltatro.camerasdk.CameraTestSupport.networkIdle;
import static com.taltatro.camerasdk.CameraTestSupport.row;
import static com.taltatro.camerasdk.CameraTestSupport.startNext;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.ui.CameraLocalPictureActivity;
import com.taltatro.camerasdk.ui.CameraLocalPictureViewActivity;
import com.taltatro.camerasdk.ui.CameraPlayActivity;
import com.taltatro.camerasdk.ui.CameraRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPlayTest {

    /**
     * The cameraName extra becomes the activity title, so "Door" is checked against it.
     */
    private static ActivityController<CameraPlayActivity> play(String id, String pwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPlayActivity.class)
                .putExtra("cameraId", id).putExtra("cameraPwd", pwd).putExtra("cameraName", "Door");
        return Robolectric.buildActivity(CameraPlayActivity.class, intent).setup();
    }

    @Test
    public void liveViewConnectsAndTurnsTheCamera() {
        String id = "VSTC400001LIVEV";
        // The same password is registered here and given to play, so the connection succeeds.
        NativeCaller.putCamera(id, "888888");
        CameraPlayActivity activity = play(id, "888888").get();
        assertEquals("Door", activity.getTitle().toString());

        idleUntil(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        // connected: the password is kept for the next time, and the factory password is pointed out
        assertEquals("888888", PreferenceManager.getDefaultSharedPreferences(activity).getString(id, null));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("当前正在使用初始密码，请及时前往设置界面修改", warning.getContentView().getText().toString());
        warning.dismiss();

        // Toasts are cleared, so any toast after the two control presses would show that the
        // camera did not take them.
        ShadowToast.reset();
        activity.findViewById(R.id.camera_play_control_left).performClick();
        activity.findViewById(R.id.camera_play_control_up).performClick();
        idleUntil(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void wrongPasswordIsReported() {
        String id = "VSTC400002WRONG";
        NativeCaller.putCamera(id, "right-pass");
        CameraPlayActivity activity = play(id, "wrong-pass").get();
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // the stored password is cleared, so the app asks for it again next time
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString(id, null));
        // nothing works without a connection
        activity.findViewById(R.id.camera_play_talk).performClick();
        idleUntil(() -> "请等待摄像头连接完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the snapshot is an RGB_565 bitmap
    public void talkSnapshotAndRecordingThenTheLocalFiles() {
        String id = "VSTC400003FILES";
        NativeCaller.putCamera(id, "files-pass");
        // Talk records from the microphone, so RECORD_AUDIO is granted before launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<CameraPlayActivity> controller = play(id, "files-pass");
        CameraPlayActivity activity = controller.get();
        idleUntil(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));

        // The first press starts talking and the second ends it, each with its own toast.
        activity.findViewById(R.id.camera_play_talk).performClick();
        idleUntil(() -> "开始传话".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.camera_play_talk).performClick();
        idleUntil(() -> "结束传话".equals(ShadowToast.getTextOfLatestToast()));

        // the picture is taken from the next frame: the stream starts again after a pause
        activity.findViewById(R.id.camera_play_take_picture).performClick();
        // Pausing, letting network work finish and resuming restarts the stream, which brings the
        // next frame for the snapshot.
        controller.pause();
        networkIdle();
        controller.resume();
        idleUntil(() -> "截图成功".equals(ShadowToast.getTextOfLatestToast()));

        // Recording shows the notice while it runs and hides it when stopped.
        activity.findViewById(R.id.camera_play_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_play_record_notice).getVisibility());
        activity.findViewById(R.id.camera_play_record).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_play_record_notice).getVisibility());

        activity.findViewById(R.id.camera_play_picture).performClick();
        CameraLocalPictureActivity pictures = startNext(activity, CameraLocalPictureActivity.class);
        RecyclerView pictureList = pictures.findViewById(R.id.camera_local_picture_rv);
        // The snapshot taken above is the only local picture.
        assertEquals(1, pictureList.getAdapter().getItemCount());
        row(pictureList, 0).performClick();
        CameraLocalPictureViewActivity view = startNext(pictures, CameraLocalPictureViewActivity.class);
        String picture = view.getIntent().getStringExtra("picturePath");
        // The file name starts with the camera id and "_", and the file is not empty.
        assertTrue(picture, new File(picture).getName().startsWith(id + "_") && new File(picture).length() > 0);

        activity.findViewById(R.id.camera_play_play_back).performClick();
        CameraRecordActivity records = startNext(activity, CameraRecordActivity.class);
        RecyclerView recordList = records.findViewById(R.id.camera_remote_record_rv);
        // The recording made above is the single row, named after the camera id.
        idleUntil(() -> recordList.getAdapter().getItemCount() == 1);
        TextView name = row(recordList, 0).findViewById(R.id.camera_item_rv_remote_record_title_tv);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith(id + "_"));
        assertEquals("本地录像文件", records.getTitle().toString());
    }
}
