/*
 * Plays the alarm clip once on a new MediaPlayer that releases itself on completion; any exception
 * is caught and ignored.
 */
package co.com.talvaDor;

import android.content.Context;
import android.media.MediaPlayer;

public class Util {
	public static void playSound4(Context context) {

		try {
			MediaPlayer mp = MediaPlayer.create(context, R.raw.alarm);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer reproductor) {
					reproductor.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.getMessage();
		}

	}
}
