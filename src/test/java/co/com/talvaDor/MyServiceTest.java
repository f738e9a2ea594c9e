/*
 * Robolectric tests for MyService and Util. On start the service registers for the accelerometer
 * and ignores a moderate reading. After strong readings it plays R.raw.raw once at the volume
 * stored in preferences, then releases the player when playback ends. Playback happens off the
 * test thread, so the tests record each MediaPlayer through a create listener and poll for it. A
 * SoundPool sample plays only after loading, and vibrar vibrates for 2000 ms.
 */
package co.com.talvaDor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Thread-safe list, because players are created on a thread other than the one polling it.
	 */
	List<ShadowMediaPlayer> reproductores = new CopyOnWriteArrayList<>();

	@Before
	public void decodificador() {
		// Every source reports a 300 ms duration and no preparation delay, so a player can reach
		// STARTED at once and END after 300 ms of main-looper time.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(sombra));
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, for the first recorded player to reach
	 * STARTED; the assertion fails the test if it never does.
	 */
	private ShadowMediaPlayer esperarQueSuene() throws InterruptedException {
		for (int i = 0; i < 500 && (reproductores.isEmpty()
				|| reproductores.get(0).getState() != ShadowMediaPlayer.State.STARTED); i++) {
			Thread.sleep(10);
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, reproductores.get(0).getState());
		return reproductores.get(0);
	}

	@Test
	public void movimientoFuerteHaceSonarLaAlarma() throws Exception {
		// Stored as the string "70", which must become a left volume of 0.7.
		app.getSharedPreferences("volumen", Context.MODE_PRIVATE).edit().putString("valor", "70").commit();
		ShadowSensorManager sensores = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensores.addSensor(acelerometro);
		ServiceController<MyService> controlador = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		assertTrue(sensores.hasListener(controlador.get(), acelerometro));

		Thread.sleep(200);
		sensores.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[] { 9, 9, 0 }).build());
		// The wait gives a wrongly triggered alarm time to appear before asserting that none did
		// for the {9, 9, 0} reading.
		Thread.sleep(100);
		assertTrue(reproductores.isEmpty());

		sensores.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[] { 0, 0, 14 }).build());
		sensores.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[] { 14, 0, 0 }).build());
		ShadowMediaPlayer alarma = esperarQueSuene();
		assertEquals(R.raw.raw, alarma.getSourceResId());
		assertEquals(0.7f, alarma.getLeftVolume(), 0.001f);
		Thread.sleep(100);
		// After another wait there is still exactly one player, so the two strong readings
		// produced a single alarm.
		assertEquals(1, reproductores.size());
		// Advancing 300 ms matches the reported duration, letting playback complete and the player
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, alarma.getState());

		controlador.destroy();
		// Destroying the service must unregister it from every sensor.
		assertFalse(sensores.hasListener(controlador.get()));
	}

	@Test
	public void playSuenaLaMuestraSoloYaCargada() throws Exception {
		MyService servicio = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
		// The SoundPool is a private field, reached by reflection to inspect what it played.
		Field campo = MyService.class.getDeclaredField("soundPool");
		campo.setAccessible(true);
		SoundPool soundPool = (SoundPool) campo.get(servicio);

		servicio.play();
		// Before the load completes, play must not play the sample.
		assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.alarm));

		shadowOf(soundPool).notifyResourceLoaded(R.raw.alarm, true);
		// Runs the load-complete callback on the main looper so the service sees the sample as
		// ready.
		shadowOf(Looper.getMainLooper()).idle();
		servicio.play();
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.alarm));
	}

	@Test
	public void playSound4SuenaLaAlarma() throws Exception {
		Util.playSound4(app);
		assertEquals(R.raw.alarm, esperarQueSuene().getSourceResId());
	}

	@Test
	public void vibrarDuraDosSegundos() {
		Robolectric.buildService(MyService.class).create().get().vibrar();
		assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
