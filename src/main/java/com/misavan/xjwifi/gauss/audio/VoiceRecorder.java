package com.misavan.xjwifi.gauss.audio;

import android.media.MediaRecorder;

/**
 * Records one voice message from the microphone into filePath. The caller starts run() on a
 * worker thread, then calls setRecording(true) to begin and setRecording(false) to end; run()
 * waits for the first and records until the second. setRecording(false) waits (at most
 * STOP_WAIT_MS) until the file is closed, because the caller sends or uploads it straight away.
 * The file holds AMR-NB audio whatever its name says (a Speex encoder is not part of the
 * platform); AudioPlayer plays it back.
 */
public class VoiceRecorder implements Runnable {

	private static final long STOP_WAIT_MS = 1000;

	private final String filePath;
	private final Object lock = new Object();
	private boolean recording;
	private boolean stopped;
	private boolean started;
	private boolean done;
	private MediaRecorder recorder;

	public VoiceRecorder(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void run() {
		synchronized (lock) {
			started = true;
			try {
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
		MediaRecorder r = new MediaRecorder();
		boolean running = false;
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(filePath);
			r.prepare();
			r.start();
			running = true;
			synchronized (lock) {
				recorder = r;
				while (recording)
					lock.wait();
				recorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (running) {
				try {
					r.stop();
				} catch (RuntimeException e) {
					// stop() throws when nothing was recorded; the file is then empty.
					e.printStackTrace();
				}
			}
			r.release();
			synchronized (lock) {
				recorder = null;
				finish();
			}
		}
	}

	private void finish() {
		done = true;
		lock.notifyAll();
	}

	public void setRecording(boolean on) {
		synchronized (lock) {
			if (on) {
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
				while (started && !done && System.currentTimeMillis() < end)
					lock.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Largest input level (0 to 32767) since the previous call; 0 when not recording. */
	public int getAmplitude() {
		synchronized (lock) {
			return recorder == null ? 0 : recorder.getMaxAmplitude();
		}
	}
}
