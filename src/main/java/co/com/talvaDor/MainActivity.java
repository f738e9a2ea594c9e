/*
 * Runs the main screen of a motion alarm, where an on/off toggle starts or stops MyService.
 * Whether the service runs is looked up in the system's running-service list each time rather than
 * tracked here. onCreate, onResume and onToggleClicked all read that state and redraw the toggle
 * from it. The screen also shows a banner ad, an About line with the package version, and a dialog
 * that saves an alarm volume percentage to the "volumen" preferences, which MyService reads when
 * it plays. A partial wake lock is taken in onCreate and released in onDestroy.
 */
package co.com.talvaDor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements SensorEventListener {
	AdView adView;
	/**
	 * Last result of isMyServiceRunning; it is read again before every redraw of the toggle
	 * instead of being trusted between calls.
	 */
	boolean elServicioSeEstaEjecutando;

	ImageView imageView;
	PowerManager.WakeLock wakeLock;

	ToggleButton boton;

	/**
	 * Top drawables for the two toggle states: fondo1 while the service runs, fondo2 while it is
	 * stopped.
	 */
	Drawable drawableTopButtonOn;
	Drawable drawableTopButtonOff;

	/**
	 * Built on first use by mostrarDialogoConfig and then reused, so its button listeners and
	 * spinner adapter are set again on every show.
	 */
	Dialog dialogoConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The banner goes into the lypropaganda layout from activity_main, so this has to run
		// after setContentView.
		addView();

		drawableTopButtonOn = getResources().getDrawable(R.drawable.fondo1);
		drawableTopButtonOff = getResources().getDrawable(R.drawable.fondo2);

		About();

		boton = findViewById(R.id.togglebutton);
		elServicioSeEstaEjecutando = isMyServiceRunning();

		if (elServicioSeEstaEjecutando) {

			boton.setText("Off");
			boton.setChecked(true);
			boton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTopButtonOn, null, null);
		} else {

			boton.setText("On");
			boton.setChecked(false);
			boton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTopButtonOff, null, null);
		}

		cambiarIcono(boton, elServicioSeEstaEjecutando);

		// The lock is kept in the wakeLock field and released in onDestroy.
		acquirewakeLock();

	}

	/**
	 * Evento onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The service can start or stop while this screen is hidden, so the toggle is brought back
		// in line with the real service state each time the screen returns.
		elServicioSeEstaEjecutando = isMyServiceRunning();
		if (elServicioSeEstaEjecutando) {

			boton.setText("Off");
			boton.setChecked(true);
			boton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTopButtonOn, null, null);
		} else {

			boton.setText("On");
			boton.setChecked(false);
			boton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTopButtonOff, null, null);
		}

		cambiarIcono(boton, elServicioSeEstaEjecutando);

	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakeLock.release();
		// Clears the context that onToggleClicked stored, so Main no longer points at this
		// destroyed activity.
		Main.contexto = null;
		try {
			unbindService(mServerConn);
		} catch (IllegalArgumentException e) {
			// el servicio no fue enlazado desde esta instancia
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Nothing in the app registers this activity as a sensor listener, so this only runs if it
		// is registered somewhere else.
		if (event.values[0] != 0) {

			vibrar();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void addView() {

		adView = new AdView(this);

		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		adView.setAdSize(AdSize.BANNER);

		LinearLayout lyPropaganda = findViewById(R.id.lypropaganda);

		lyPropaganda.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

	}

	public void vibrar() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(2000);
	}

	/**
	 * Asks for every running service (Integer.MAX_VALUE lifts the count limit) and returns true at
	 * the first whose class name equals MyService's, false if none matches.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (MyService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both callbacks are empty; the connection serves only as the token that bindService and
	 * unbindService pair on.
	 */
	protected ServiceConnection mServerConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {

		}

		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * A ToggleButton flips its checked state before this handler runs, so isChecked() is the state
	 * the user just chose. The service is started only when the button is now checked and the
	 * service is not already running; every other case, including checked while already running,
	 * takes the stop branch.
	 */
	public void onToggleClicked(View view) {
		// Is the toggle on?
		boton = findViewById(R.id.togglebutton);
		if (boton.isChecked() && !isMyServiceRunning()) {

			Main.contexto = MainActivity.this;
			Intent startServiceIntent = new Intent();
			startServiceIntent.setClassName("co.com.talvaDor",
					"co.com.talvaDor.MyService");
			// Binding with BIND_AUTO_CREATE and also calling startService makes it a started
			// service, so it keeps running after unbindService until stopService is called.
			bindService(startServiceIntent, mServerConn, Context.BIND_AUTO_CREATE);
			startService(startServiceIntent);

			// The state is read back from the system rather than assumed, and the toggle is drawn
			// from that result.
			elServicioSeEstaEjecutando = isMyServiceRunning();
			if (elServicioSeEstaEjecutando) {

				boton.setText("Off");
				boton.setChecked(true);
				boton.setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTopButtonOn, null, null);
			} else {

				boton.setText("On");
				boton.setChecked(false);
				boton.setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTopButtonOff, null, null);
			}

			cambiarIcono(boton, elServicioSeEstaEjecutando);

		} else {

			Intent stopServiceIntent = new Intent();
			stopServiceIntent.setClassName("co.com.talvaDor",
					"co.com.talvaDor.MyService");
			// stopService ends the started state; the unbind that follows drops the binding made
			// when the service was started.
			stopService(stopServiceIntent);

			try {
				unbindService(mServerConn);
			} catch (IllegalArgumentException e) {
				// el servicio no fue enlazado desde esta instancia
			}

			elServicioSeEstaEjecutando = isMyServiceRunning();
			if (elServicioSeEstaEjecutando) {

				boton.setText("Off");
				boton.setChecked(true);
				boton.setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTopButtonOn, null, null);
			} else {

				boton.setText("On");
				boton.setChecked(false);
				boton.setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTopButtonOff, null, null);
			}

			cambiarIcono(boton, elServicioSeEstaEjecutando);
		}

	}

	/**
	 * Mostrar el dialogo de configuracion del volumen
	 * 
	 * @param v
	 *            Vista que se manejara
	 */
	public void onClick(View v) {
		mostrarDialogoConfig();
	}

	public void mostrarDialogoConfig() {

		// requestWindowFeature has to come before setContentView or Android throws, so this order
		// on first creation is required.
		if (dialogoConfig == null) {

			dialogoConfig = new Dialog(MainActivity.this);

			dialogoConfig.requestWindowFeature(Window.FEATURE_LEFT_ICON);

			dialogoConfig.setContentView(R.layout.dialog_config);

			dialogoConfig.setTitle("Config Alarm volume");

		}

		// Boton aceptar
		Button button = dialogoConfig.findViewById(R.id.btnAceptar);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner = dialogoConfig.findViewById(R.id.spVendedores);

				// Saves the selected entry's text under "valor"; commit writes it before the
				// dialog closes. That text must parse as an integer, since both this dialog and
				// MyService.sonido read it with Integer.parseInt.
				SharedPreferences variables = getSharedPreferences("volumen",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor miEditor = variables.edit();
				miEditor.putString("valor", spinner.getSelectedItem().toString());
				miEditor.commit();

				dialogoConfig.cancel();
			}
		});

		// Boton cancelar
		button = dialogoConfig.findViewById(R.id.btnCancelara);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogoConfig.cancel();

			}
		});

		Spinner spinner = dialogoConfig.findViewById(R.id.spVendedores);

		SharedPreferences variables = getSharedPreferences("volumen",
				Context.MODE_PRIVATE);
		String s = variables.getString("valor", "100");
		int porcentaje = Integer.parseInt(s);
		// The stored percentage becomes a spinner index as percent / 10 − 1: the default "100"
		// gives 9 and "30" gives 2. This lines up only if R.array.minutes lists 10, 20, … 100 in
		// that order.
		int pos = (porcentaje / 10);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.minutes));

		spinner.setAdapter(spinnerAdapter);

		spinner.setSelection(pos - 1);

		dialogoConfig.setCancelable(false);

		dialogoConfig.show();
		dialogoConfig.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.config);

	}

	public void About() {
		// Shows "Motion Alarm", a blank line and the package's versionName in txtAbout; if the
		// package lookup throws, "1.0" is shown instead.
		String texto = "Motion Alarm\n" + "\n";
		String version = "1.0";
		try {

			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}

		texto += "Version: " + version;

		((TextView) findViewById(R.id.txtAbout)).setText(texto);
	}

	public void acquirewakeLock() {
		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may be off, and it stays held
		// until onDestroy.
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"My Tag");

		wakeLock.acquire();

	}

	/**
	 * Labels the toggle with the action the next tap performs ("Off" while running, "On" while
	 * stopped), and sets its checked state and top drawable to match.
	 */
	public void cambiarIcono(ToggleButton togglebutton, boolean servicioActivo) {

		if (servicioActivo) {

			togglebutton.setText("Off");
			togglebutton.setChecked(true);
			togglebutton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTopButtonOn, null, null);
		} else {

			togglebutton.setText("On");
			togglebutton.setChecked(false);
			togglebutton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTopButtonOff, null, null);
		}
	}
}
