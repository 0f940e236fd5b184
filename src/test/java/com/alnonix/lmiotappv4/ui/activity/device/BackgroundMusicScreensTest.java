package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.device.background_music.BackgroundMusicListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Background music: the song list is shown, a song plays, the player skips and sets the volume. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicScreensTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    private static JsonObject song(String id, String name, String artist) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("name", name);
        s.addProperty("artist", artist);
        return s;
    }

    @Test
    public void playerShowsSongsPlaysSkipsAndSetsTheVolume() throws Exception {
        JsonObject player = t.addDevice("bm1", "B001", "0001", "Music");
        player.addProperty("commun_mode", "bus2");
        JsonArray songs = new JsonArray();
        songs.add(song("s1", "Morning", "Ann"));
        songs.add(song("s2", "Evening", "Bob"));
        player.add("songs", songs);
        player.addProperty("volume", "30");
        player.addProperty("loop_mode", "list");
        t.sync();

        BackgroundMusicListActivity list = t.open("bm1", "B0010001");
        RecyclerView rows = list.findViewById(R.id.music_list_rv);
        await("the song list is shown", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2
                && rows.findViewHolderForAdapterPosition(1) != null);
        TextView secondSong = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_device_background_music_song_tv);
        assertEquals("Evening", secondSong.getText().toString());

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        t.awaitRequest("10000", "value", "s2");
        TextView playing = list.findViewById(R.id.layout_device_background_player_bar_song_tv);
        await("the player bar shows the song playing", () -> playing.getText().toString().equals("Evening"));

        list.findViewById(R.id.layout_device_background_player_bar_container).performClick();
        Activity play = DeviceScreenTestSupport.start(shadowOf(list).getNextStartedActivity());
        TextView song = play.findViewById(R.id.activity_device_background_music_play_song_tv);
        await("the player shows the song", () -> song.getText().toString().equals("Evening"));

        play.findViewById(R.id.activity_device_background_music_play_next_iv).performClick();
        t.awaitRequest("10000", "subcmd", "play_next");
        await("the player shows the next song", () -> song.getText().toString().equals("Morning"));

        SeekBar volume = play.findViewById(R.id.activity_device_background_music_play_volume_sb);
        await("the volume is shown", () -> volume.getProgress() == 30);
        volume.setProgress(60);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        t.awaitRequest("10000", "value", "60");
        await("the player keeps the new volume", () -> "60".equals(player.get("volume").getAsString()) && volume.getProgress() == 60);
    }
}
