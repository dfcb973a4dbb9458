// Stand-in for a treadmill or bike on the audio jack and for the native decoders (data_decod, data_parse) that read it: played through Robolectric's AudioRecord shadow.
package com.zaltarex.sport.support;

import android.content.Context;

import com.zaltarex.connect.auconnect.DataDecod;
import com.zaltarex.connect.auconnect.DataParse;
import com.zaltarex.connect.auconnect.OnReceiverDataListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The device sends frames of {@link DataDecod#DATA_LENGTH} bytes, one byte a value in the order
 * AudioService reads them: id, state, incline, resistance, flag (0 treadmill, 1 bike), mileage (m),
 * heart rate, time (s), speed and smoothed speed (both in 1/10 km/h). On the wire (44.1 kHz, 16 bit,
 * mono) a frame is a sync pulse of {@value #SYNC} samples at full level, then each byte's bits, high
 * bit first, each {@value #BIT} samples at +{@value #LEVEL} (1) or -{@value #LEVEL} (0), then silence.
 * The test class runs with {@code @Config(instrumentedPackages = AudioJackStandIn.DECODERS, shadows =
 * {AudioJackStandIn.Decoder.class, AudioJackStandIn.Parser.class})}, which stand in for the native calls.
 */
public final class AudioJackStandIn {
    public static final String DECODERS = "com.zaltarex.connect.auconnect.Data";
    /**
     * LEVEL stays below Short.MAX_VALUE, so data samples are never taken for sync. A ten-value
     * frame is 32 + 10·8·8 + 32 = 704 samples.
     */
    static final int SYNC = 32, BIT = 8, LEVEL = 12000;

    /**
     * Frames are queued by send and consumed by readers. Every recording's source polls this one
     * queue, so two recordings running at once would split the frames between them.
     */
    private final LinkedBlockingQueue<short[]> wire = new LinkedBlockingQueue<>();

    /** Plugs the device in: every recording the app starts hears it. */
    public AudioJackStandIn() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private short[] playing = new short[0];
            private int at;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // The next frame is taken only when the current one is fully played, so frames
                    // are read whole and in order. A 20 ms poll that finds nothing reports 0
                    // samples read instead of blocking the recording thread.
                    if (at == playing.length) {
                        short[] next = wire.poll(20, TimeUnit.MILLISECONDS);
                        if (next == null) return 0;
                        playing = next;
                        at = 0;
                    }
                } catch (InterruptedException e) {
                    return 0;
                }
                // A read may stop mid-frame: with size 512, a 704-sample frame gives 512 samples
                // now and the remaining 192 on the next call.
                int n = Math.min(size, playing.length - at);
                System.arraycopy(playing, at, buffer, offset, n);
                at += n;
                return n;
            }
        });
    }

    /** One treadmill frame. */
    public void treadmill(int id, int metres, int seconds, float kmh) {
        // Each value goes out as a single byte, so values must lie in 0..255, because only their
        // low eight bits are sent. Speed is sent in tenths: 8.5 km/h becomes 85, which Parser
        // turns back into 8.5.
        send(id, 0, 0, 0, 0, metres, 0, seconds, Math.round(kmh * 10), Math.round(kmh * 10));
    }

    private void send(int... values) {
        // The signal holds a leading sync, then eight bits of BIT samples for each value, then
        // SYNC more samples left at zero as trailing silence.
        short[] signal = new short[SYNC + values.length * 8 * BIT + SYNC];
        int at = 0;
        for (; at < SYNC; at++) signal[at] = Short.MAX_VALUE;
        for (int value : values) {
            for (int bit = 7; bit >= 0; bit--) {
                // Bits are written high to low: 85 (01010101) gives blocks of 8 samples at −, +,
                // −, +, −, +, −, +.
                short level = (short) (((value >> bit) & 1) == 1 ? LEVEL : -LEVEL);
                for (int i = 0; i < BIT; i++) signal[at++] = level;
            }
        }
        wire.add(signal); // the rest is silence
    }

    /** Stands in for the native wave decoder behind DataDecod. */
    @Implements(DataDecod.class)
    public static class Decoder {
        /**
         * valuesLength is how many bytes make one frame; it has to equal the number of values send
         * writes (ten for treadmill) for the bytes to line up.
         */
        private OnReceiverDataListener callback;
        private int length;
        /**
         * sync counts consecutive full-level samples and bits counts the bits decoded in the
         * current frame. sum and count add up one bit's samples. frame is null between frames.
         */
        private int sync, bits, sum, count;
        private byte[] frame;

        @Implementation
        protected void initDataDecod(OnReceiverDataListener callback, int valuesLength, String key, Context context) {
            this.callback = callback;
            this.length = valuesLength;
        }

        @Implementation
        protected void startConnect() {
            // Drops any half-read frame and the sync count, so decoding restarts at the next sync
            // pulse.
            frame = null;
            sync = 0;
        }

        @Implementation
        protected void putWaveData(short sample) {
            if (frame == null) {
                // While no frame is open, a run of at least SYNC full-level samples followed by
                // any other sample opens one. A shorter run, or a stray sample, resets the count.
                if (sample == Short.MAX_VALUE) {
                    sync++;
                } else if (sync >= SYNC) {
                    frame = new byte[length];
                    bits = sum = count = 0;
                    sync = 0;
                } else {
                    sync = 0;
                }
                // The sample that ended the sync run is not skipped: it falls through and counts
                // as the first sample of the first bit.
                if (frame == null) return;
            }
            sum += sample;
            // Each bit is decided by the sign of its BIT samples' sum: 8·12000 > 0 gives 1, and
            // 8·−12000 gives 0. Silence sums to 0 and so reads as 0.
            if (++count < BIT) return;
            // Shifting left and or-ing in the new bit fills each byte high bit first, matching
            // send. The byte cast keeps only the last eight bits.
            frame[bits / 8] = (byte) ((frame[bits / 8] << 1) | (sum > 0 ? 1 : 0));
            sum = count = 0;
            // After length·8 bits, frame is cleared before the callback runs, so the following
            // samples look for a new sync.
            if (++bits == length * 8) {
                byte[] done = frame;
                frame = null;
                callback.onReceiverData(done);
            }
        }

        @Implementation
        protected void release() {
            callback = null;
        }
    }

    /** Stands in for the native frame parser behind DataParse. */
    @Implements(DataParse.class)
    public static class Parser {
        @Implementation
        protected static double[] parse(byte[] data, int mode) {
            double[] values = new double[data.length];
            for (int i = 0; i < data.length; i++) {
                // Bytes are read unsigned, so 200 stays 200 instead of becoming −56.
                values[i] = data[i] & 0xff;
            }
            // Indices 8 and 9 hold speed and smoothed speed, which are sent in tenths of km/h, so
            // data must hold at least ten bytes.
            values[8] /= 10;
            values[9] /= 10;
            return values;
        }
    }
}
