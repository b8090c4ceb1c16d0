/*
 * Abstract base for every Robolectric test here. Before each test it starts a fresh stub HTTPS
 * server and routes the app's requests to it through the proxy properties and an SSL factory. It
 * also grants the phone-state and location permissions and sets the device serial the stub data
 * expects. The static helpers open activities, follow started intents, select menu items, read and
 * accept dialogs, and wait for network tasks by running the main looper. They build on one
 * another: ingresar, then asignar, then productos, then responder.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import bo.gob.ine.sice.ipm.entidades.DataBase;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.preguntas.PreguntaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.ServidorEncuestas;

/**
 * Base de las pruebas: la aplicacion en Robolectric con el servidor de stubs/ detras del proxy y
 * la serie del dispositivo registrada en sus datos.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	/**
	 * Device id set on the shadow TelephonyManager, which the server data has registered.
	 */
	static final String SERIE = "356938035643809";
	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();
	protected ServidorEncuestas servidor;
	protected File recibidos;

	@Before
	public void iniciarServidor() throws Exception {
		// Clears the static DataBase.instancia so the database state of a previous test is not
		// reused.
		ReflectionHelpers.setStaticField(DataBase.class, "instancia", null);
		recibidos = temporal.newFolder();
		servidor = new ServidorEncuestas(new File("stubs/datos"), recibidos);
		System.setProperty("https.proxyHost", "127.0.0.1");
		// Port 0 lets the server pick a free port, and the port it returns becomes the HTTPS proxy
		// port.
		System.setProperty("https.proxyPort", String.valueOf(servidor.iniciar(0)));
		// The default SSL factory comes from the stub server's context, so the app's HTTPS calls
		// reach the local server.
		HttpsURLConnection.setDefaultSSLSocketFactory(ServidorEncuestas.contexto().getSocketFactory());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Without these permissions, reading the device id and location would fail.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(SERIE);
	}

	@After
	public void detenerServidor() {
		servidor.detener();
		// The proxy properties are system-wide, so they are cleared to keep them from reaching
		// later tests.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Corre el hilo principal hasta que se cumpla la condicion (las tareas de red) */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds, and each round idles the main looper so
		// results posted by background tasks are delivered.
		for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle runs anything the last task posted before the condition is checked and, on
		// timeout, reported.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("tiempo agotado", condicion.getAsBoolean());
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// setup() moves the activity through create, start and resume, so its views and list are
		// ready.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Abre la actividad que la anterior inicio */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T siguiente(Activity actividad, Class<T> clase) {
		// If nothing was started, intent is null and the next line throws.
		Intent intent = shadowOf(actividad).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(clase.getName()));
		return abrir(clase, intent);
	}

	static boolean menu(Activity actividad, int id) {
		// Calls the activity's handler directly with a fake item holding only the id, without
		// inflating a menu.
		return actividad.onOptionsItemSelected(new RoboMenuItem(id));
	}

	static AlertDialog dialogo() {
		// Returns the most recent AlertDialog, or null if none has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String mensaje() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	static void aceptar() {
		dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper runs work posted by the button's handler before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Descarga usuarios y boleta desde el login, e ingresa como ana */
	static MainActivity ingresar() throws InterruptedException {
		LoginActivity login = abrir(LoginActivity.class, null);
		// The download must come first, because a new device has no users to check the password
		// against.
		login.findViewById(R.id.btnDescargar).performClick();
		esperar(() -> dialogo() != null && mensaje().contains("Se descargaron"));
		((EditText) login.findViewById(R.id.txtLogin)).setText("ana");
		((EditText) login.findViewById(R.id.txtPassword)).setText("ana123");
		login.findViewById(R.id.btnIngresar).performClick();
		return siguiente(login, MainActivity.class);
	}

	/** Ingresa y descarga la asignacion de la boleta 1 del periodo 2026-12 */
	static MainActivity asignar() throws InterruptedException {
		MainActivity main = ingresar();
		menu(main, R.id.action_asignacion);
		AlertDialog d = dialogo();
		// Choosing item 0 selects the first operativo, and the dialog's view then becomes the
		// period field.
		shadowOf(d).clickOnItem(0);
		((EditText) shadowOf(d).getView()).setText("2026-12");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs in the background, and the first operativo has two establishments.
		esperar(() -> lista(main).getAdapter().getCount() == 2);
		return main;
	}

	static ListView lista(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	/** Productos de "Mercado Rodríguez", abiertos con un toque en la lista principal */
	static InformanteActivity productos() throws InterruptedException {
		MainActivity main = asignar();
		// Row 0 is Mercado Rodríguez, the establishment whose products are assignment 10.
		tocar(lista(main), 0);
		return siguiente(main, InformanteActivity.class);
	}

	/** Guarda la misma respuesta en la fila de las preguntas de la asignacion 10 */
	static void responder(int correlativo, int fila, String cod, int... preguntas) {
		for (int p : preguntas) {
			Encuesta e = new Encuesta();
			e.nuevo();
			// Every answer uses assignment 10, and the key is correlativo, question and row in
			// that order.
			e.set_id_encuesta(new IdEncuesta(10, correlativo, p, fila));
			// cod must be numeric, because it is parsed as the answer id as well as stored as the
			// code.
			e.set_id_respuesta(Long.parseLong(cod));
			e.set_codigo_respuesta(cod);
			// Question 41 gets the text "Juan" as its answer, while every other question stores
			// the code itself.
			e.set_respuesta(p == 41 ? "Juan" : cod);
			e.set_apiestado(Estado.INSERTADO);
			e.guardar();
		}
	}

	/** Cargar Archivo (pedido 2) con una imagen elegida */
	void cargar(Activity a, Button cargar) throws Exception {
		cargar.performClick();
		// Request code 2 is the file picker, and it must ask for images.
		ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, pedido.requestCode);
		assertEquals("image/*", pedido.intent.getType());
		File f = temporal.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real 8x8 PNG is written so the view can decode the chosen file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// After an image is loaded, the question's answer code becomes "0".
		assertEquals("0", ((PreguntaView) cargar.getParent()).getCodResp());
	}

	static void tocar(ListView lista, int posicion) {
		// Builds a new row view and clicks it, so the tap goes through the listener the adapter
		// sets on the row, not through the ListView's item-click path.
		lista.getAdapter().getView(posicion, null, lista).performClick();
	}

	static void tocarLargo(ListView lista, int posicion) {
		// Same as tocar, but a long click, which the screens use for a different action than a
		// plain tap.
		lista.getAdapter().getView(posicion, null, lista).performLongClick();
	}
}
