/*
 * Reads audio buffers from a DataSource in a blocking loop until stopped, the source runs dry, or
 * an end-of-input buffer arrives. Each buffer is FFT-transformed and its magnitudes are passed
 * with the buffer to a SignalAnalyser, which reports results through its RecognitionListener.
 * Signal and directive recognition can each be paused until a wall-clock deadline. The analysis
 * type and these deadlines decide whether a buffer is transformed and analysed at all. start()
 * runs on the caller's thread and returns only when the loop ends, so stop() must be called from
 * another thread.
 */
package voice.decoder;

import voice.Buffer;
import voice.Constants;
import voice.DataSource;
import voice.LogHelper;
import voice.decoder.fft.AudioFormat;
import voice.decoder.fft.FFT;

public class FFTVoiceRecognition {
    private static final String TAG = "FFTVoiceRecognition";
    private static final int STATE_START = 1;
    private static final int STATE_STOP = 2;
    /**
     * Volatile so that a stop() from another thread is seen by the loop in start().
     */
    private volatile int mState;
    /**
     * Wall-clock deadlines in milliseconds; recognition of that kind is skipped until
     * System.currentTimeMillis() passes them, and 0 means not paused.
     */
    long signalContinueTime = 0;
    long directiveContinueTime = 0;
    BufferDataData audioData;
    float[] transformbuffer;
    DataSource dataSource;
    SignalAnalyser signalAnalyser;
    FFT fft;
    private VoiceRecognition.AnalyseType analyseType = VoiceRecognition.AnalyseType.Both;
    float[] amplitudes;

    public FFTVoiceRecognition(DataSource dataSource, AudioFormat format, int fftWindow, int rangeStart, int rangeEnd) {
        fft = new FFT(fftWindow);
        // One magnitude slot per bin up to half the window; only the analyser's index range is
        // ever written, so other slots keep their initial zeros.
        amplitudes = new float[fftWindow / 2];
        mState = STATE_STOP;
        this.dataSource = dataSource;
        signalAnalyser = new SignalAnalyser(Constants.CODE_FREQUENCY, 14800,18800, rangeStart, rangeEnd) {
            @Override
            protected void info(String info) {
                LogHelper.d("signalAnalyser", info);
            }
        };
        signalAnalyser.setLogErrorSignals(true);

        audioData = new BufferDataData();
        // Twice the window length, and the FFT is run in place on it.
        transformbuffer = new float[fftWindow * 2];
    }

    private void process(Buffer.BufferData bf) {
        float[] y;
        long l1 = System.currentTimeMillis();
        if (bf.mData != null) {
            // A transform is done if either recognition kind is active and past its pause
            // deadline; if both are paused the buffer is dropped without touching audioData.
            if ((analyseType == VoiceRecognition.AnalyseType.Both || analyseType == VoiceRecognition.AnalyseType.Signal) && l1 > signalContinueTime
                    || (analyseType == VoiceRecognition.AnalyseType.Both || analyseType == VoiceRecognition.AnalyseType.Directive) && l1 > directiveContinueTime) {
                System.arraycopy(bf.floatData, 0, transformbuffer, 0, bf.floatData.length);
                fft.forwardTransform(transformbuffer);
                int s = signalAnalyser.getMinFreqIdx(), e = signalAnalyser.getMaxFreqIdx();
                // Only bins in [min, max) are computed, so the analyser must read only that range
                // of the array.
                for (; s < e; s++) {
                    amplitudes[s] = fft.modulus(transformbuffer, s);
                }
                y = amplitudes;
            } else {
                return;
            }
        } else {
            // A buffer with no byte data marks end of input; it is still handed to the analyser
            // with a null spectrum.
            y = null;
        }

        audioData.setData(bf);
        // Only signal analysis is carried out here; a directive-only setting computes the FFT but
        // passes nothing on.
        if ((analyseType == VoiceRecognition.AnalyseType.Both || analyseType == VoiceRecognition.AnalyseType.Signal) && l1 > signalContinueTime) {
            signalAnalyser.analyFFT(audioData, y, fft.getFFTSize());
        }
    }

    public VoiceRecognition.AnalyseType getAnalyseType() {
        return analyseType;
    }

    public RecognitionListener getListener() {
        return signalAnalyser.getListener();
    }

    public void pauseDirectiveRecognition(long time) {
        directiveContinueTime = System.currentTimeMillis() + time;
    }

    public void pauseSignalRecognition(long time) {
        signalContinueTime = System.currentTimeMillis() + time;
    }

    public void setAnalyseType(VoiceRecognition.AnalyseType analyseType) {
        this.analyseType = analyseType;
    }

    public void setFreqs(int[] freqs) {
        signalAnalyser.setFreqs(freqs);
    }

    public void setListener(RecognitionListener listener) {
        signalAnalyser.setListener(listener);
    }

    public void start() {
        if (mState == STATE_STOP && dataSource != null) {
            mState = STATE_START;

            while (mState == STATE_START) {
                Buffer.BufferData bf = dataSource.getData();
                if (bf != null) {
                    process(bf);

                    // The end-of-input buffer was already processed above, so the loop stops after
                    // it without freeing it.
                    if (bf.mData == null) {
                        LogHelper.d(TAG, "end input buffer, so stop");
                        break;
                    }

                    dataSource.freeData(bf);
                } else {
                    LogHelper.e(TAG, "get null recognition buffer");
                    break;
                }
            }

            // Reset on every exit path, whether from stop(), a null buffer or end of input, so
            // start() can be called again.
            mState = STATE_STOP;
        }
    }

    public void stop() {
        if (mState == STATE_START) {
            mState = STATE_STOP;
        }
    }

    /**
     * Adapts a Buffer.BufferData to the AudioData view the analyser expects; setData must be
     * called before any getter, or they throw on the null field.
     */
    public static class BufferDataData implements AudioData {
        Buffer.BufferData data;

        @Override
        public int getBufferSize() {
            return data.getFloatBufferSize();
        }

        @Override
        public byte[] getByteBuffer() {
            return data.mData;
        }

        public Buffer.BufferData getData() {
            return data;
        }

        @Override
        public int getOverlap() {
            return data.getFloatOverlapSize();
        }

        public void setData(Buffer.BufferData data) {
            this.data = data;
        }
    }

    public interface RecognitionListener {

        void onStartRecognition();

        void onStopRecognition(int result, int beginIdxs[], int endIdx);
    }
}
