/*
 * Watches the accelerometer in the background and plays an alarm sound when the device is moved
 * sharply. Each start registers the sensor listener and reloads a SoundPool. onSensorChanged
 * compares squared acceleration with gravity, accepts at most one trigger per 200 ms, and plays
 * the clip through sonido on a new thread at the volume saved in the "volumen" preferences.
 */
package co.com.talvaDor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

public class MyService extends Service implements SensorEventListener {
	String tag = "TestService";

	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * Time of the last accepted trigger, or of the start; used only for the 200 ms throttle.
	 */
	private long lastUpdate;
	
	private SoundPool soundPool;
	private int soundID;
	boolean loaded = false;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(tag, "Service created...");

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);

		Log.i(tag, "Service started...");

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_GAME);

		inicializarSonido();

		lastUpdate = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(this);
		soundPool.release();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long curTime = System.currentTimeMillis();

		long diffTime = (curTime - lastUpdate);

		// magnitud al cuadrado dividida por la gravedad al cuadrado
		float actualValue = ((x*x + y*y + z*z) / (SensorManager.GRAVITY_EARTH
				* SensorManager.GRAVITY_EARTH));
		
		// At rest the ratio is about 1. A value of 2.0 means a magnitude of at least √2·g, about
		// 13.9 m/s²: x=0, y=0, z=14 gives 196 / 96.2 ≈ 2.04 and fires, while z=12 gives about 1.5
		// and does not.
		if (actualValue >= 2.0f) {
			if (diffTime < 200)
				return;

			// lastUpdate moves only on an accepted trigger, so a steady shake fires at most about
			// five times a second.
			lastUpdate = curTime;
			
			Thread thread = new Thread() {
				public void run() {

					setPriority(Thread.MAX_PRIORITY);
					// Each alarm creates a new MediaPlayer, released when it finishes playing.
					sonido();
				}

			};

			thread.start();

		}

	}

	
	public void vibrar() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(2000);
	}

	public void inicializarSonido()
	{

		// Load the sound; the pool of an earlier start is released first
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				loaded = true;
			}
		});
		// loaded turns true in the load-complete callback, and play() skips playback until then.
		soundID = soundPool.load(this, R.raw.alarm, 1);
	}

	public void play()
	{
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Gain follows the music stream's level, e.g. level 7 of 15 gives about 0.47 on both
		// channels.
		float volume = actualVolume / maxVolume;
		// Is the sound loaded already?
		if (loaded) {
			soundPool.play(soundID, volume, volume, 1, 0, 1f);
			Log.e("Test", "Played sound");
		}		
	}
	public void sonido()
	{

		SharedPreferences variables = getSharedPreferences("volumen",
				MODE_PRIVATE);
		String s = variables.getString("valor", "100");
		int porcentaje = Integer.parseInt(s);
		double valorSonido = porcentaje;

		MediaPlayer player = MediaPlayer.create(this, R.raw.raw);
		player.setLooping(false); // Set looping
		// The saved percentage becomes a gain from 0 to 1, e.g. "70" gives 0.7.
		valorSonido = (valorSonido / 100);
		player.setVolume((float) valorSonido, (float) valorSonido);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

}
