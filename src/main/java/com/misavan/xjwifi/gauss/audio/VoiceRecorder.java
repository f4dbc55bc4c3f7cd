/*
 * Passes state between the caller and the recording thread through one lock: recording, stopped,
 * started and done are read and written only while holding it, and amplitude keeps the loudest
 * sample for getAmplitude. The recording thread captures PCM with AudioRecord and writes
 * little-endian samples after a placeholder header. When recording ends, it rewrites the header
 * with the real length. finish marks done and wakes setRecording(false), whether recording
 * succeeded, failed or never began.
 */
package com.misavan.xjwifi.gauss.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records one voice message from the microphone into filePath. The caller starts run() on a
 * worker thread, then calls setRecording(true) to begin and setRecording(false) to end; run()
 * waits for the first and records until the second. setRecording(false) waits (at most
 * STOP_WAIT_MS) until the file is closed, because the caller sends or uploads it straight away.
 * The file holds 8 kHz mono 16-bit PCM in a WAV header whatever its name says (a Speex encoder is
 * not part of the platform); AudioPlayer plays it back.
 */
public class VoiceRecorder implements Runnable {

	/**
	 * Upper bound on the wait in setRecording(false), so a stalled recording thread holds the
	 * caller for at most a second.
	 */
	private static final long STOP_WAIT_MS = 1000;
	private static final int RATE = 8000;

	private final String filePath;
	private final Object lock = new Object();
	private boolean recording;
	private boolean stopped;
	/**
	 * Set by run, so that setRecording(false) skips the wait when run never began and nobody would
	 * ever set done.
	 */
	private boolean started;
	private boolean done;
	private int amplitude;

	public VoiceRecorder(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void run() {
		synchronized (lock) {
			started = true;
			try {
				// The loop guards against spurious wakeups; setRecording(true) and
				// setRecording(false) both notify.
				while (!recording && !stopped)
					lock.wait();
			} catch (InterruptedException e) {
				stopped = true;
			}
			if (stopped) {
				finish();
				return;
			}
		}
		// Buffer size in bytes: at least RATE / 5 = 1600 bytes, which is 800 samples or 100 ms at
		// 8 kHz, or more if the device's minimum is bigger.
		int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
		AudioRecord r = null;
		RandomAccessFile out = null;
		try {
			r = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			out = new RandomAccessFile(filePath, "rw");
			out.setLength(0);
			// A header with length 0 reserves the first 44 bytes; it is rewritten at the end, once
			// total is known.
			out.write(wavHeader(0));
			r.startRecording();
			short[] samples = new short[size / 2];
			ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			int total = 0;
			// isRecording reads the flag under the lock, so setRecording(false) ends the loop once
			// the current read returns.
			while (isRecording()) {
				int n = r.read(samples, 0, samples.length);
				if (n <= 0)
					break;
				int peak = 0;
				bytes.clear();
				for (int i = 0; i < n; i++) {
					peak = Math.max(peak, Math.abs(samples[i]));
					bytes.putShort(samples[i]);
				}
				// Two bytes per 16-bit sample. The buffer is cleared each round, so only this
				// read's samples are written.
				out.write(bytes.array(), 0, 2 * n);
				total += 2 * n;
				synchronized (lock) {
					// Taking the max keeps the loudest peak across reads until getAmplitude takes
					// it and resets it.
					amplitude = Math.max(amplitude, peak);
				}
			}
			r.stop();
			// Example: one second of sound is 8000 samples, so total is 16000; the header then
			// gives data 16000 and RIFF size 16036.
			out.seek(0);
			out.write(wavHeader(total));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (r != null)
				r.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// finish must hold the lock because it calls notifyAll. It runs even after an
			// exception, so a waiting setRecording(false) is always released.
			synchronized (lock) {
				finish();
			}
		}
	}

	private boolean isRecording() {
		synchronized (lock) {
			return recording;
		}
	}

	/** The 44-byte header of a PCM WAV file holding dataLength bytes of samples. */
	private static byte[] wavHeader(int dataLength) {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// Fields in order: RIFF size (36 plus data), fmt chunk size 16, format 1 (PCM), one
		// channel, sample rate, byte rate RATE * 2, block align 2, 16 bits, then the data length.
		h.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
		return h.array();
	}

	private void finish() {
		done = true;
		lock.notifyAll();
	}

	public void setRecording(boolean on) {
		synchronized (lock) {
			if (on) {
				// Once stopped, a late setRecording(true) does not restart recording; a recorder
				// makes only one take.
				if (!stopped)
					recording = true;
				lock.notifyAll();
				return;
			}
			recording = false;
			stopped = true;
			lock.notifyAll();
			long end = System.currentTimeMillis() + STOP_WAIT_MS;
			try {
				// Waiting on the lock releases it, so the recording thread can enter finish. The
				// remaining time is recomputed each pass, and Math.max(1, ...) avoids wait(0),
				// which would wait without limit.
				while (started && !done && System.currentTimeMillis() < end)
					lock.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Largest input level (0 to 32767) since the previous call; 0 when not recording. */
	public int getAmplitude() {
		synchronized (lock) {
			int peak = amplitude;
			amplitude = 0;
			return peak;
		}
	}
}
