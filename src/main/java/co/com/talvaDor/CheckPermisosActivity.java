package co.com.talvaDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splash screen that makes sure the needed runtime permissions are granted before opening
 * MainActivity, and then finishes itself.
 */
public class CheckPermisosActivity extends Activity {

	/**
	 * Paquete que tiene los permisos a chequear.
	 */
	String PACKAGE_NAME = "com.example.sample";

	/**
	 * Not read anywhere; checkPermissions builds its own copy of this list, so keep both
	 * in step.
	 */
	String[] permissions = new String[] { "android.permission.VIBRATE",
			"android.permission.RECORD_AUDIO" };

	// preocupandonos por la primera vez que se ingresa a la app, para que
	// al volver con el boton atras de Android no se inicialice la app otra vez
	// como arranque
	boolean primerVez = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.form_splash);
	}

	protected void onResume() {

		super.onResume();

		// onResume runs again whenever this screen comes back to the front, and this flag keeps
		// the permission check or launch from happening more than once.
		if (primerVez) {

			// Below API 23 permissions are granted at install time, so the app can be opened
			// straight away.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				this.checkPermissions();
			} else {

				// si es una version menor a marshmallow entonces ingresar de
				// una vez a la app
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}

			// Cleared after the first pass, so a later onResume does nothing even if the request
			// is still pending.
			primerVez = false;
		}
	}

	/**
	 * Chequear los permisos a necesitar
	 *
	 * @return booleano, false si se esta pidiendo al usuario y true si ya se
	 *         tienen
	 */
	private boolean checkPermissions() {
		int result;
		String[] permission = { "android.permission.VIBRATE",
				"android.permission.RECORD_AUDIO" };

		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : permission) {
			result = ContextCompat.checkSelfPermission(this, p);
			// Only the missing permissions are requested; if all are granted the list stays empty
			// and MainActivity opens at once.
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}

		if (!listPermissionsNeeded.isEmpty()) {
			// Request code 100 must match the case in onRequestPermissionsResult, or the answer is
			// never handled.
			ActivityCompat.requestPermissions(
					this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded
							.size()]), 100);
			return false;
		} else {

			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

		return true;
	}

	/**
	 * Procesar la respuesta del usuario a la solicitud de permisos.
	 * Si falta alguno se muestra un dialogo para volver a pedirlos.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		// The loop stops at the first denial, so the count is only complete when nothing was
		// denied.
		case 100: {

			boolean notGranted = false;
			int permissionsGranted = 0;
			// An empty result array (an interrupted request) leaves the count at 0, which equals
			// the length, so MainActivity still opens.
			for (int i = 0; i < permissions.length; i++) {

				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

					notGranted = true;
					break;
				} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

					permissionsGranted++;
				}
			}

			// The dialog cannot be cancelled, so the only way out is Ok, which asks again.
			if (notGranted) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Permissions Required")
						.setMessage(
								"Please Establish Permissions to Use the Application")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

									checkPermissions();
								} else {

									Intent intentPrincipal = new Intent(
											CheckPermisosActivity.this,
											MainActivity.class);
									startActivity(intentPrincipal);
									finish();
								}
							}
						}).show();
			}

			// Not an else of the branch above: a denial breaks the loop before the count can reach
			// the length, so the two branches never both run.
			if (permissionsGranted == permissions.length) {

				startActivity(new Intent(this, MainActivity.class));

				finish();
			}
			return;
		}
		}
	}

	/**
	 * Obtener los permisos por nombre del paquete
	 *
	 * @return Arreglo de permisos disponibles
	 */
	protected String[] getPermissionsByPackageName() {

		// Nombre del paquete
		String packageName = getApplicationContext().getPackageName();

		// Arreglo de permisos inicialmente sin contenido
		String permissionsResult[] = null;

		// Objeto para almacenar la informacion del paquete
		PackageInfo packageInfo;

		// String para almacenar la descripcion de los permisos
		StringBuilder permissionsList = new StringBuilder();

		// The numbering only counts granted entries, so the numbers in the text stay consecutive.
		int count = 1;

		try {

			// Leer la informacion de todo el paquete a nivel general
			packageInfo = this.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);

			// Asignar al arreglo de resultados de strings la cantidad de total
			// de permisos requeridos
			permissionsResult = new String[packageInfo.requestedPermissions.length];

			// Recorrer el arreglo de los permisos requeridos
			for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {

				// Si la posicion del permisos es concedida continuar las
				// operaciones
				if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {

					// Tomar el permiso e ir asignandolo al arreglo resultado
					String permission = packageInfo.requestedPermissions[i];
					permissionsList.append(count + ". " + permission + "\n");
					count++;

					// Slots for permissions not granted stay null, and the array is null when the
					// lookup throws.
					permissionsResult[i] = permission;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Retornar la lista de permisos por paquetes
		return permissionsResult;
	}

	public static List<PermissionInfo> getAllPermissions(Context context)

	{
		PackageManager pm = context.getPackageManager();
		List<PermissionInfo> perms = new ArrayList<PermissionInfo>();

		List<PermissionGroupInfo> groups = pm.getAllPermissionGroups(0);
		// A null group makes queryPermissionsByGroup return the permissions that belong to no
		// group.
		groups.add(null); // this is for ungrouped permissions

		Iterator<PermissionGroupInfo> it = groups.iterator();
		while (it.hasNext()) {
			PermissionGroupInfo pgi = it.next();
			String groupName = (pgi == null) ? null : pgi.name;
			// A group missing from the lookup is skipped so one bad name does not end the listing.
			try {
				perms.addAll(pm.queryPermissionsByGroup(groupName, 0));
			} catch (PackageManager.NameNotFoundException nnfe) {
				// ignore
			}
		}
		return (perms);
	}

}
