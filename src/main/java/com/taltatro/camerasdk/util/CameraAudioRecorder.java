/*
 * Captures 16-bit mono microphone audio at 8000 Hz and hands it to a callback. The constructor
 * creates the AudioRecord. startRecord runs a worker that reads chunks into one reused array and
 * passes each chunk with its length to AudioRecordResultCallback, until stopRecord clears the flag
 * and joins the thread or a read fails. releaseRecord frees the recorder and belongs after
 * stopRecord.
 */
package com.taltatro.camerasdk.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CameraAudioRecorder {

    private Thread mRecordThread = null;

    private volatile boolean mIsRecordThreadRunning = false;

    /**
     * Chunk size in bytes; it is the platform's minimum buffer size and is used both for the array
     * and for each read.
     */
    private int mInBufferSize = 0;

    private byte[] mInBytes = null;

    private AudioRecord mAudioRecord = null;

    private AudioRecordResultCallback mAudioRecordResultCallback = null;

    public CameraAudioRecorder(AudioRecordResultCallback audioRecordResultCallback) {
        mAudioRecordResultCallback = audioRecordResultCallback;
        initRecorder();
    }

    public boolean initRecorder() {
        CameraLogger.i("initRecorder()");
        mInBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                mInBufferSize);
        mInBytes = new byte[mInBufferSize];
        return true;
    }

    public void releaseRecord() {
        CameraLogger.d("releaseRecord");
        // After this, mAudioRecord is null, so initRecorder must run again before startRecord.
        mAudioRecord.release();
        mAudioRecord = null;
    }

    public void startRecord() {
        synchronized (this) {

            if (mIsRecordThreadRunning) {
                return;
            }

            mIsRecordThreadRunning = true;
            mRecordThread = new Thread(new RecordThread());
            mRecordThread.start();
        }
    }

    public void stopRecord() {
        synchronized (this) {
            if (!mIsRecordThreadRunning) {
                return;
            }

            // join waits for any read in progress to return, because the loop checks the flag only
            // between reads.
            mIsRecordThreadRunning = false;
            try {
                mRecordThread.join();
            } catch (Exception e) {
                CameraLogger.e(e, "stopRecord");
            }
        }
    }

    public interface AudioRecordResultCallback {
        void AudioRecordData(byte[] data, int length);
    }

    class RecordThread implements Runnable {

        @Override
        public void run() {

            CameraLogger.i("startRecording");
            mAudioRecord.startRecording();

            while (mIsRecordThreadRunning) {
                int readSize = mAudioRecord.read(mInBytes, 0, mInBufferSize);
                // A zero or negative result ends recording early and clears the flag, so a later
                // stopRecord returns at once.
                if (readSize <= 0) {
                    break;
                }
                if (mAudioRecordResultCallback != null) {
                    // The same mInBytes array is refilled on every pass, so the callback must use
                    // or copy the data before it returns.
                    mAudioRecordResultCallback.AudioRecordData(mInBytes, readSize);
                }
            }
            mAudioRecord.stop();
            mIsRecordThreadRunning = false;
        }
    }

}
