/*
 * Plays 16-bit mono PCM at 8000 Hz from a shared queue. Producers put CameraAudioBufferData chunks
 * into a CameraAudioBuffer. audioPlayStart launches a worker that opens an AudioTrack, polls the
 * queue and writes each chunk until audioPlayStop clears the volatile flag and joins the thread.
 * Start and stop lock the player, so they never interleave.
 */
package com.taltatro.camerasdk.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;
import java.util.List;

public class CameraAudioPlayer {

    private volatile boolean mIsAudioPlaying = false;

    private Thread mAudioThread = null;

    private CameraAudioBuffer mCameraAudioBuffer = null;

    public CameraAudioPlayer(CameraAudioBuffer cameraAudioBuffer) {
        mCameraAudioBuffer = cameraAudioBuffer;
    }

    /**
     * Returns true when already playing, and before the worker has tried to open the device; if
     * opening fails, the worker clears the flag, which isAudioPlaying then reports.
     */
    public boolean audioPlayStart() {
        synchronized (this) {
            if (mIsAudioPlaying) {
                return true;
            }

            mAudioThread = new Thread(new AudioPlayThread());
            // The flag is set before start, so the worker's loop cannot see false on its first
            // check.
            mIsAudioPlaying = true;
            mAudioThread.start();
            return true;
        }
    }

    public void audioPlayStop() {
        synchronized (this) {
            if (!mIsAudioPlaying || mAudioThread == null) {
                return;
            }

            // Clearing the flag ends the loop after its current write or 10 ms sleep; join then
            // waits until the track is stopped and released.
            mIsAudioPlaying = false;
            try {
                mAudioThread.join();
            } catch (Exception e) {
                CameraLogger.e(e, "audioPlayStop");
            }

            mAudioThread = null;
        }
    }

    private AudioTrack mAudioTrack = null;

    public boolean initAudioDev() {
        int minBufferSize = AudioTrack.getMinBufferSize(8000, 4, 2);
        CameraLogger.d("audio, mini buffer size=" + minBufferSize);

        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE ||
                minBufferSize == AudioTrack.ERROR) {
            CameraLogger.d("初始化失败");
            return false;
        }

        try {
            // The stream buffer is twice the reported minimum; play is called at once so data is
            // heard as it is written.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * 2, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            CameraLogger.e(e, "initAudioDev");
            return false;
        }

        mAudioTrack.play();
        return true;
    }

    /**
     * One chunk of audio; head.length is the number of data bytes that get written, so data may be
     * longer than the audio it carries.
     */
    public static class CameraAudioBufferData {

        public static class CustomBufferHead {
            public int startCode;

            public int length;
        }

        public CustomBufferHead head;

        public byte[] data;
    }

    public boolean isAudioPlaying() {
        return mIsAudioPlaying;
    }

    class AudioPlayThread implements Runnable {

        @Override
        public void run() {

            if (!initAudioDev()) {
                mIsAudioPlaying = false;
                return;
            }

            while (mIsAudioPlaying) {
                CameraAudioBufferData cameraAudioBufferData;

                // When the queue is empty, the worker sleeps 10 ms and checks again rather than
                // blocking.
                if ((cameraAudioBufferData = mCameraAudioBuffer.removeData()) == null) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        CameraLogger.e(e, "AudioPlayThread-run");
                        mAudioTrack.stop();
                        return;
                    }

                    continue;
                }

                mAudioTrack.write(cameraAudioBufferData.data, 0, cameraAudioBufferData.head.length);
            }

            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

    }

    /**
     * FIFO queue shared by producers and the worker; every access locks the buffer itself. It has
     * no size limit, and addData always returns true.
     */
    public static class CameraAudioBuffer {
        private List<CameraAudioBufferData> DataBuffer = new LinkedList<>();

        public boolean addData(CameraAudioBufferData cameraAudioBufferData) {
            synchronized (this) {
                DataBuffer.add(cameraAudioBufferData);
            }
            return true;
        }

        public CameraAudioBufferData removeData() {
            synchronized (this) {
                if (DataBuffer.isEmpty()) {
                    return null;
                }

                return DataBuffer.remove(0);
            }
        }

        public void clearAll() {
            synchronized (this) {
                DataBuffer.clear();
            }
        }

    }

}
