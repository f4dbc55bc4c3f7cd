/*
 * Uses a new MediaPlayer for each play() call: play releases any earlier player and prepares the
 * new one asynchronously, and the prepared, completion and error callbacks drive it from there.
 * Each callback first checks that its MediaPlayer is still the current one, so a callback from a
 * replaced or stopped player does nothing. The end notice goes through the shared SocketContext
 * singleton, not through a listener held by this object.
 */
package com.misavan.xjwifi.gauss.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.misavan.jiebuy.data.net.socket.SocketContext;

/**
 * Plays one voice message file without blocking the caller. When playback ends, or cannot
 * start, SocketContext's connectListener is told (the chat adapters set it right after play()
 * to stop the "playing" animation). stop() ends playback silently.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private final String filePath;
	private MediaPlayer player;

	public AudioPlayer(String filePath) {
		this.filePath = filePath;
	}

	public void play() {
		// Stopping first means a second play() starts over, and the earlier player is released
		// without telling the listener.
		stop();
		player = new MediaPlayer();
		try {
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(filePath);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			// Posted, so that the listener the caller sets after play() is the one told.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyEnd();
				}
			});
		}
	}

	public void stop() {
		if (player != null) {
			try {
				if (player.isPlaying())
					player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// release runs even when stop threw, so the native player is always freed and the
			// field cleared.
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp == player)
			mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == player) {
			stop();
			notifyEnd();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == player) {
			stop();
			notifyEnd();
		}
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion.
		return true;
	}

	private void notifyEnd() {
		SocketContext.ConnectListener listener = SocketContext.getInstance().connectListener;
		if (listener != null)
			listener.onConnect();
	}
}
