/*
 * Fires once on sustained high input. A batch counts as a hit when any sample reaches threshold,
 * and consecutive hits must each arrive within windowMillis of the previous batch. When hits
 * reaches countLimit, the detector logs a detection stamped with the DETECTION_SOURCE reading's
 * elapsed time, latches triggered, then calls onTrigger. Nothing in this class clears triggered,
 * so later batches are ignored.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.support.annotation.NonNull;

public final class ThresholdDetector
        implements SampleListener {
    public int threshold = 75;
    public int countLimit = 3;
    public long windowMillis = 10000L;
    public boolean triggered = false;
    public SensorRegistry context;
    public TriggerListener listener;
    public long lastTime;
    public int hits;

    public ThresholdDetector(SensorRegistry ctx, @NonNull TriggerListener listener) {
        this.context = ctx;
        this.listener = listener;
        this.lastTime = 0;
        this.hits = 0;
        this.triggered = false;
    }

    // XOR mask applied to every decoded character.
    private static char xorMask = '\ud42b';

    @Override
    public final void onSamples(long sampleTime, int[] samples) {

        if (!this.triggered) {
            boolean active = false;
            for (int sample : samples) {
                if (sample >= this.threshold) {
                    active = true;
                    break;
                }
            }

            // lastTime starts at 0, so a first batch only counts if its time is within
            // windowMillis. Example with defaults, all batches active at 20000, 25000, 30000 and
            // 35000: hits go 0, 1, 2, 3, triggering on the fourth.
            if ((active) && (sampleTime - this.lastTime <= this.windowMillis)) {
                this.hits++;
            } else {

                this.hits = 0;
            }
            switch (this.hits == this.countLimit ? 24 : 68) {
                case 24:

                    ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.DETECTION;
                    String message = decryptText('\u2135', "", "", "", 0);
                    LogManager.getInstance().log(logType, message.intern(), ((SensorReading) this.context.sensors.get(SensorType.DETECTION_SOURCE)).elapsedTime);

                    this.triggered = true;

                    this.listener.onTrigger();
                    break;
            }
            // Updated for every batch seen before triggering, hit or not, so the window is
            // measured from the previous batch.
            this.lastTime = sampleTime;


        }
    }

    // Decodes an obfuscated string; BlockMixer advances the key state for each character.
    public static String decryptText(char key, String stateSeed, String mixSeed, String cipherText, int offset) {
        char keyChar = key;
        char[] cipherChars = cipherText.toCharArray();
        char[] mixSeedChars = mixSeed.toCharArray();
        char[] stateSeedChars = stateSeed.toCharArray();
        char[] mixState = mixSeedChars.clone();
        char[] keyState = stateSeedChars.clone();
        keyState[0] = (char) (keyState[0] ^ keyChar);

        mixState[2] = (char) (mixState[2] + offset);
        int len = cipherChars.length;
        char[] plainChars = new char[len];
        for (int i = 0; i < len; i++) {
            BlockMixer.mixBlock(keyState, mixState, i);
            // keyState and mixState are clones, so the seed arrays stay unchanged; each output
            // character XORs the input with the first four keyState entries in turn, starting at
            // index 3.
            plainChars[i] = (char) (cipherChars[i] ^ keyState[((i + 3) % 4)] ^ xorMask);

        }
        return new String(plainChars);
    }
}
