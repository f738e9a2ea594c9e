/*
 * Robolectric tests for CheckPermisosActivity. With both permissions granted beforehand, it starts
 * MainActivity and finishes without asking. Without them, it requests both with code 100, shows a
 * "Permissions Required" dialog while any is denied, and asks again from the dialog's positive
 * button. It opens MainActivity once all are granted. Two further tests check the static
 * permission listing and the per-package array of granted permissions.
 */
package co.com.talvaDor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckPermisosActivityTest {

	/**
	 * Order matters: assertArrayEquals compares the requested array element by element, and the
	 * result arrays passed back below are index-aligned with it.
	 */
	static final String[] PERMISOS = { "android.permission.VIBRATE", "android.permission.RECORD_AUDIO" };

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void conPermisosAbreMainActivityYTermina() {
		// Granted before setup so the check run during creation already sees them; hence no
		// request is recorded at all.
		shadowOf(app).grantPermissions(PERMISOS);
		CheckPermisosActivity splash = Robolectric.buildActivity(CheckPermisosActivity.class).setup().get();

		assertNull(shadowOf(splash).getLastRequestedPermission());
		assertAbreMain(splash);
	}

	@Test
	public void sinPermisosLosPideHastaQueSeConceden() {
		CheckPermisosActivity splash = Robolectric.buildActivity(CheckPermisosActivity.class).setup().get();
		ShadowActivity.PermissionsRequest pedido = shadowOf(splash).getLastRequestedPermission();
		assertArrayEquals(PERMISOS, pedido.requestedPermissions);
		// The result calls below must pass this same code back for the activity to act on them.
		assertEquals(100, pedido.requestCode);

		// One grant and one denial must leave the activity open and raise the dialog instead of
		// opening MainActivity.
		splash.onRequestPermissionsResult(100, PERMISOS, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permissions Required", shadowOf(dialogo).getTitle());
		assertFalse(splash.isFinishing());

		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click queued on the main thread before the new request is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		// assertNotSame proves a second request was made rather than the first one still being
		// recorded.
		assertNotSame(pedido, shadowOf(splash).getLastRequestedPermission());
		assertArrayEquals(PERMISOS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

		splash.onRequestPermissionsResult(100, PERMISOS, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertAbreMain(splash);
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so each test can check the start only
	 * once.
	 */
	private void assertAbreMain(CheckPermisosActivity splash) {
		Intent abierto = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void getAllPermissionsIncluyeLosSinGrupo() {
		PermissionInfo sinGrupo = new PermissionInfo();
		sinGrupo.name = "co.com.talvaDor.SIN_GRUPO";
		sinGrupo.packageName = "android";
		// A permission with no group; the test requires getAllPermissions to return it alongside a
		// grouped platform one such as READ_CONTACTS.
		shadowOf(app.getPackageManager()).addPermissionInfo(sinGrupo);

		List<String> nombres = new ArrayList<>();
		for (PermissionInfo permiso : CheckPermisosActivity.getAllPermissions(app)) {
			nombres.add(permiso.name);
		}
		assertTrue(nombres.contains("android.permission.READ_CONTACTS"));
		assertTrue(nombres.contains("co.com.talvaDor.SIN_GRUPO"));
	}

	@Test
	public void getPermissionsByPackageNameDejaNullLosNoConcedidos() {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Flags are index-aligned with the manifest's requested permissions; the 0 in the middle
		// marks that one as not granted, so null is expected at index 1.
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED, 0,
				PackageInfo.REQUESTED_PERMISSION_GRANTED };
		// Built without setup, so no lifecycle or permission request runs and only the method
		// itself is exercised.
		CheckPermisosActivity splash = Robolectric.buildActivity(CheckPermisosActivity.class).get();

		assertArrayEquals(new String[] { "android.permission.VIBRATE", null, "android.permission.WAKE_LOCK" },
				splash.getPermissionsByPackageName());
	}
}
