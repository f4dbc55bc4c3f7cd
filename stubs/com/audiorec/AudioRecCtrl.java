// Stand-in for com.audiorec.AudioRecCtrl, a licensed native engine that recognises acoustic ("sound
// wave") codes in microphone samples. There is no engine here: handles are kept, samples are dropped,
// and it never has data ready, so no code is ever found.
package com.audiorec;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioRecCtrl {

    private static final AtomicInteger lastHandle = new AtomicInteger();
    private static final Set<Integer> handles = ConcurrentHashMap.newKeySet();

    public static int Create() {
        int handle = lastHandle.incrementAndGet();
        handles.add(handle);
        return handle;
    }

    /** The licence is not checked: there is no engine to unlock. */
    public static void SetLicenseCode(int handle, long key1, long key2) {
    }

    public static void ResetWavSamples(int handle, int sampleRate) {
    }

    public static void AddWavSample(int handle, short sample) {
    }

    /** true when enough samples are in to recognise; never, with no engine. */
    public static boolean WavDataPrepare(int handle) {
        return false;
    }

    /** Writes the codes found into ids and returns how many: none. */
    public static int WavRecognize(int handle, long[] ids) {
        return 0;
    }

    public static void Destory(int handle) {
        handles.remove(handle);
    }
}
