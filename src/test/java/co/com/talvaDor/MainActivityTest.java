/*
 * Robolectric tests for MainActivity. The screen must show the about text, an AdView in the banner
 * layout and a held wake lock that is released on destroy. Its toggle's text, checked state and
 * top drawable follow whether MyService appears in ActivityManager's running list, re-read on
 * resume. Clicking the toggle either starts and binds the service or stops it. The volume dialog
 * saves its spinner choice to SharedPreferences only on accept, and the sensor callback vibrates
 * for two seconds only when the first reading is non-zero.
 */
package co.com.talvaDor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fakes a running MyService by making ActivityManager report one running-service entry for it;
	 * screens created or resumed afterwards see the service as on.
	 */
	private void servicioCorriendo() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MyService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(
				Collections.singletonList(info));
	}

	private static void assertBoton(ToggleButton boton, String texto, boolean marcado, int icono) {
		assertEquals(texto, boton.getText().toString());
		assertEquals(marcado, boton.isChecked());
		// Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom), checked
		// by the resource it was inflated from.
		assertEquals(icono, shadowOf(boton.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void pantallaPrincipalMuestraEstadoDelServicio() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity actividad = controlador.get();

		assertEquals("Motion Alarm\n\nVersion: 1.0",
				((TextView) actividad.findViewById(R.id.txtAbout)).getText().toString());
		assertTrue(((LinearLayout) actividad.findViewById(R.id.lypropaganda)).getChildAt(0) instanceof AdView);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ToggleButton boton = actividad.findViewById(R.id.togglebutton);
		assertBoton(boton, "On", false, R.drawable.fondo2);

		servicioCorriendo();
		// A pause/resume cycle is what makes the activity pick up the changed service state;
		// "On"/unchecked becomes "Off"/checked.
		controlador.pause().resume();
		assertBoton(boton, "Off", true, R.drawable.fondo1);

		controlador.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void toggleArrancaYEnlazaElServicio() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		actividad.findViewById(R.id.togglebutton).performClick();

		// Robolectric records the BIND_AUTO_CREATE binding as a start too, beside startService.
		List<Intent> arrancados = shadowOf(app).getAllStartedServices();
		assertEquals(2, arrancados.size());
		for (Intent arrancado : arrancados) {
			assertEquals(MyService.class.getName(), arrancado.getComponent().getClassName());
		}
		// mServerConn must be the very connection handed to the bind call.
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(actividad.mServerConn));
	}

	@Test
	public void toggleDetieneElServicioSinHaberloEnlazado() {
		servicioCorriendo();
		// Unbinding a connection that was never bound now throws IllegalArgumentException; the
		// service runs before this activity has bound anything, so the click must still stop it
		// without the exception escaping.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		ToggleButton boton = actividad.findViewById(R.id.togglebutton);
		assertTrue(boton.isChecked());

		boton.performClick();

		Intent detenido = shadowOf(app).getNextStoppedService();
		assertEquals(MyService.class.getName(), detenido.getComponent().getClassName());
	}

	@Test
	public void dialogoDeVolumenGuardaSoloConAceptar() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> botones = new ArrayList<>();
		// The volume button is found by its visible text, and the first match is clicked.
		actividad.getWindow().getDecorView().findViewsWithText(botones, "Volume", View.FIND_VIEWS_WITH_TEXT);

		botones.get(0).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		Spinner spinner = dialogo.findViewById(R.id.spVendedores);
		// "100" is the preselected value when nothing has been saved yet.
		assertEquals("100", spinner.getSelectedItem());
		// Position 6 of the spinner's list holds "70", the value expected in the "volumen"
		// preferences under "valor".
		spinner.setSelection(6);
		dialogo.findViewById(R.id.btnAceptar).performClick();
		assertEquals("70", app.getSharedPreferences("volumen", Context.MODE_PRIVATE).getString("valor", null));
		assertFalse(dialogo.isShowing());

		// Reopening reuses the same dialog and spinner, now preselected to the saved "70".
		botones.get(0).performClick();
		assertEquals("70", spinner.getSelectedItem());
		spinner.setSelection(1);
		// Cancel must leave the stored value at "70" even though position 1 was picked.
		dialogo.findViewById(R.id.btnCancelara).performClick();
		assertEquals("70", app.getSharedPreferences("volumen", Context.MODE_PRIVATE).getString("valor", null));
		assertFalse(dialogo.isShowing());
	}

	@Test
	public void onSensorChangedVibraSoloConPrimerValorDistintoDeCero() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Vibrator vibrador = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// Non-zero second and third values alone must not vibrate; only the first value is looked
		// at.
		actividad.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 5, 5 }).build());
		assertFalse(shadowOf(vibrador).isVibrating());

		actividad.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] { 1, 0, 0 }).build());
		assertEquals(2000, shadowOf(vibrador).getMilliseconds());
	}
}
