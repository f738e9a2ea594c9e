/*
 * Launches the app from its launcher intent, grants whatever permissions the first screen
 * requested and reports them all granted. It then opens the activity that screen started and
 * prints the about text, the toggle's label and whether the banner layout has any child.
 */
package co.com.talvaDor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: opens the app the way a launcher does, with Robolectric as the host, answers the
 * permission request as a user tapping Allow, and prints what the main screen shows. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolved from the manifest's launcher entry for this package, so the test follows
		// whatever activity is declared there.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage("co.com.talvaDor");
		Activity splash = abrir(lanzador);

		ShadowActivity.PermissionsRequest pedido = shadowOf(splash).getLastRequestedPermission();
		// Granted in the shadow too, so later permission checks agree with the all-granted result
		// handed back.
		shadowOf(app).grantPermissions(pedido.requestedPermissions);
		int[] concedidos = new int[pedido.requestedPermissions.length];
		// One PERMISSION_GRANTED per requested permission, matching the request's length and
		// order.
		Arrays.fill(concedidos, PackageManager.PERMISSION_GRANTED);
		splash.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidos);

		// Opens whichever activity the splash screen started after the grant.
		Activity principal = abrir(shadowOf(splash).getNextStartedActivity());
		TextView boton = principal.findViewById(R.id.togglebutton);
		LinearLayout propaganda = principal.findViewById(R.id.lypropaganda);
		System.out.println(((TextView) principal.findViewById(R.id.txtAbout)).getText());
		System.out.println("Toggle: " + boton.getText());
		System.out.println("Ad banner in lypropaganda: " + (propaganda.getChildCount() > 0));
	}

	@SuppressWarnings("unchecked")
	private static Activity abrir(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}
}
