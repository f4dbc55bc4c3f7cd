// Stand-in for com.audiorec.AudioRecCtrl, a licensed native engine that recognises acoustic ("sound
// wave") codes in microphone samples. The real modulation is not known; this engine hears its own simple
// one: a code played by play(code) is a start tone, one tone per decimal digit and an end tone, each a run
// of BLOCK equal samples. The samples fed in with AddWavSample are scanned for such runs; a complete code
// is then ready to be recognised. Silence and other sounds give nothing.
package com.audiorec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioRecCtrl {

    static final int BLOCK = 64;
    static final short START = 30000;
    static final short END = -30000;
    static final short STEP = 1000;

    private static final AtomicInteger lastHandle = new AtomicInteger();
    private static final Map<Integer, Engine> engines = new ConcurrentHashMap<Integer, Engine>();

    /** The state of one handle: the current run of equal samples, the digits heard so far, the codes found. */
    private static final class Engine {
        short last;
        int run;
        StringBuilder digits;
        final List<Long> found = new ArrayList<Long>();

        void add(short sample) {
            run = sample == last ? run + 1 : 1;
            last = sample;
            if (run % BLOCK != 0) {
                return;
            }
            if (sample == START) {
                digits = new StringBuilder();
            } else if (sample == END && digits != null) {
                if (digits.length() > 0) {
                    found.add(Long.parseLong(digits.toString()));
                }
                digits = null;
            } else if (digits != null && sample > 0 && sample % STEP == 0 && sample / STEP <= 10) {
                digits.append(sample / STEP - 1);
            }
        }
    }

    /** The samples a loudspeaker plays for a code (what the microphone then hears). */
    public static short[] play(long code) {
        String text = Long.toString(code);
        short[] out = new short[(text.length() + 2) * BLOCK];
        for (int i = 0; i < text.length() + 2; i++) {
            short tone = i == 0 ? START : i == text.length() + 1 ? END : (short) ((text.charAt(i - 1) - '0' + 1) * STEP);
            java.util.Arrays.fill(out, i * BLOCK, (i + 1) * BLOCK, tone);
        }
        return out;
    }

    public static int Create() {
        int handle = lastHandle.incrementAndGet();
        engines.put(handle, new Engine());
        return handle;
    }

    /** The licence is not checked: there is no engine to unlock. */
    public static void SetLicenseCode(int handle, long key1, long key2) {
    }

    public static void ResetWavSamples(int handle, int sampleRate) {
        engines.put(handle, new Engine());
    }

    public static void AddWavSample(int handle, short sample) {
        Engine e = engines.get(handle);
        if (e != null) {
            synchronized (e) {
                e.add(sample);
            }
        }
    }

    /** true when a whole code has been heard and waits to be recognised. */
    public static boolean WavDataPrepare(int handle) {
        Engine e = engines.get(handle);
        if (e == null) {
            return false;
        }
        synchronized (e) {
            return !e.found.isEmpty();
        }
    }

    /** Writes the codes heard into ids (as many as fit) and returns how many were heard. */
    public static int WavRecognize(int handle, long[] ids) {
        Engine e = engines.get(handle);
        if (e == null) {
            return 0;
        }
        synchronized (e) {
            int n = e.found.size();
            for (int i = 0; i < n && i < ids.length; i++) {
                ids[i] = e.found.get(i);
            }
            e.found.clear();
            return n;
        }
    }

    public static void Destory(int handle) {
        engines.remove(handle);
    }
}
