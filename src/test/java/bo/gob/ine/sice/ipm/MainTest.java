/*
 * Robolectric tests for MainActivity, the establishment list and its menu. The menu covers
 * filtering, changing and reloading the operativo, downloading photos, questions and the APK,
 * reports, access codes, backups and uploads. Network work runs against the stub server from
 * Prueba, and the tests wait for it with esperar or esperarMensaje. They check results in the
 * SQLite database through valor, in files under external storage through externo, and in the files
 * the stub server received under recibidos.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.entidades.DataBase;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Proyecto;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * Trabajos 4, 5, 7-15, 17 y 18: el listado de establecimientos y su menu.
 */
public class MainTest extends Prueba {

	private static String texto(ListView lista, int pos) {
		// Builds a new view for the row and returns the text of its first child, which starts with
		// the establishment name.
		return ((TextView) ((android.view.ViewGroup) lista.getAdapter().getView(pos, null, lista)).getChildAt(0)).getText().toString();
	}

	private static void esperarMensaje(String texto) throws InterruptedException {
		// Dialogs opened by network tasks appear later, so this polls until the newest dialog's
		// message contains the text.
		esperar(() -> dialogo() != null && String.valueOf(shadowOf(dialogo()).getMessage()).contains(texto));
	}

	private static String valor(String sql, String... args) {
		Cursor c = DataBase.getDB().rawQuery(sql, args);
		// Returns only the first column of the first row, or null when the query has no rows, and
		// closes the cursor in both cases.
		String res = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return res;
	}

	private static File externo(String ruta) {
		return new File(Environment.getExternalStorageDirectory(), ruta);
	}

	/** CRC-16/CCITT-FALSE bit a bit, como registro de desplazamiento */
	private static int crc(String s) {
		// Each bit, most significant first, is compared with the register's top bit, the register
		// is shifted left within 16 bits, and 0x1021 is XORed in when they differ.
		int c = 0xFFFF;
		for (byte b : s.getBytes())
			for (int i = 7; i >= 0; i--) {
				// Example: the first bit of "2" (0x32) is 0 and the top bit of 0xFFFF is 1, so x
				// is true and c becomes 0xFFFE ^ 0x1021 = 0xEFDF.
				boolean x = ((c >> 15) & 1) != ((b >> i) & 1);
				c = (c << 1) & 0xFFFF;
				if (x)
					c ^= 0x1021;
			}
		return c;
	}

	/** Una respuesta de fotografia con su archivo en ine/foto */
	private static byte[] foto(int asignacion, int correlativo, int pregunta, String archivo) throws Exception {
		// The file content is the name plus " imagen", so each photo has distinct bytes and the
		// upload test can check that the files were not swapped.
		byte[] datos = (archivo + " imagen").getBytes();
		Files.write(externo("ine/foto/" + archivo).toPath(), datos);
		Encuesta e = new Encuesta();
		e.nuevo();
		e.set_id_encuesta(new IdEncuesta(asignacion, correlativo, pregunta, 1));
		// Code "0" is the answer code that cargar also expects after an image is chosen, so this
		// row stands for a photo answer.
		e.set_codigo_respuesta("0");
		e.set_respuesta(archivo);
		assertTrue(e.guardar());
		// The bytes are returned so they can be compared with what the server received.
		return datos;
	}

	@Test
	public void listadoConTituloYFiltros() throws Exception {
		MainActivity main = asignar();
		ListView lista = lista(main);
		assertEquals(" Índice de Precios al Consumidor (1.083)", main.getSupportActionBar().getTitle());
		assertTrue(texto(lista, 0).startsWith("Mercado Rodríguez"));
		assertTrue(texto(lista, 1).startsWith("Tienda Don Pepe"));
		EditText informante = (EditText) main.findViewById(R.id.txtBuscarInformante);
		EditText producto = (EditText) main.findViewById(R.id.txtBuscarProducto);
		informante.setText("pepe");
		assertEquals(1, lista.getAdapter().getCount());
		assertTrue(texto(lista, 0).startsWith("Tienda Don Pepe"));
		informante.setText("");
		// Clearing the informant filter before setting the product filter shows that the product
		// filter works alone.
		producto.setText("arroz");
		assertEquals(1, lista.getAdapter().getCount());
		assertTrue(texto(lista, 0).startsWith("Mercado Rodríguez"));
		informante.setText("pepe");
		// Both filters apply together: "pepe" and "arroz" match no establishment, so the list is
		// empty.
		assertEquals(0, lista.getAdapter().getCount());
	}

	@Test
	public void cambiarYAsignarOtroOperativoRecarganLaLista() throws Exception {
		MainActivity main = asignar();
		ListView lista = lista(main);
		menu(main, R.id.action_cambiar);
		// Choosing the second operativo, which has no assignment yet, empties the list.
		shadowOf(dialogo()).clickOnItem(1);
		assertEquals(0, lista.getAdapter().getCount());
		menu(main, R.id.action_asignacion);
		((EditText) shadowOf(dialogo()).getView()).setText("2026-12");
		aceptar();
		esperar(() -> lista.getAdapter().getCount() == 1);
		assertTrue(texto(lista, 0).startsWith("Mercado Rodríguez"));
		// Informant 505 was saved under assignment 14 after the second download.
		assertEquals("14", valor("SELECT id_asignacion FROM enc_informante WHERE id = ?", "505"));
		menu(main, R.id.action_cambiar);
		shadowOf(dialogo()).clickOnItem(0);
		// Choosing the first operativo again reloads its two establishments.
		assertEquals(2, lista.getAdapter().getCount());
	}

	@Test
	public void fotografiasDeLosProductos() throws Exception {
		MainActivity main = asignar();
		menu(main, R.id.action_fotografias);
		esperarMensaje("Se descargaron 2 fotografías.");
		for (String id : new String[]{"501", "502"})
			assertArrayEquals(Files.readAllBytes(new File("stubs/datos/imagenes/" + id + ".jpg").toPath()),
					Files.readAllBytes(externo("ine/foto/F" + id + ".jpg").toPath()));
		// The stub's third informant gets no photo, so the count in the message is 2.
		assertFalse(externo("ine/foto/F503.jpg").exists());
	}

	@Test
	public void preguntasDescargaYPasaReglasARpn() throws Exception {
		MainActivity main = ingresar();
		// Clearing the rpn columns first shows that they are filled in again by the questions
		// download.
		DataBase.getDB().execSQL("UPDATE enc_regla SET rpn = NULL");
		DataBase.getDB().execSQL("UPDATE enc_flujo SET rpn = NULL");
		menu(main, R.id.action_preguntas);
		esperar(() -> valor("SELECT rpn FROM enc_regla WHERE id_regla = ?", "3") != null);
		// The stored rules are in postfix form, with operands before their operator, for example
		// "P13 1 >= P13 100 <= and".
		assertEquals("P13 1 >= P13 100 <= and", valor("SELECT rpn FROM enc_regla WHERE id_regla = ?", "3"));
		assertEquals("P10 2 =", valor("SELECT rpn FROM enc_flujo WHERE id_flujo = ?", "4"));
		assertEquals("P11 10 - 10 / 100 *", valor("SELECT rpn_formula FROM enc_pregunta WHERE id_pregunta = ?", "25"));
	}

	@Test
	public void apkSeGuardaYVaAlInstalador() throws Exception {
		MainActivity main = ingresar();
		menu(main, R.id.action_apk);
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent once it is found, because
		// getNextStartedActivity removes it from the queue.
		esperar(() -> intent[0] != null || (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, intent[0].getAction());
		assertEquals("application/vnd.android.package-archive", intent[0].getType());
		File apk = new File(intent[0].getData().getPath());
		assertEquals(externo("ine/ipm.apk"), apk);
		// The saved APK is under ine/ipm.apk and is byte-identical to the stub's file.
		assertArrayEquals(Files.readAllBytes(new File("stubs/datos/ipm.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void reporteCuentaConcluidosPorEstablecimiento() throws Exception {
		MainActivity main = asignar();
		Informante p = new Informante();
		p.abrir(new IdInformante(10, 2));
		p.editar();
		p.set_apiestado(Estado.CONCLUIDO);
		// Concluding informant (10, 2) makes it the only concluded record in the report.
		assertNotNull(p.guardar());
		menu(main, R.id.action_reporte);
		String texto = ((TextView) siguiente(main, ReporteActivity.class).findViewById(R.id.resumen)).getText().toString();
		assertTrue(texto, texto.contains("Mercado Rodríguez: 1 de 2"));
		assertTrue(texto, texto.contains("Tienda Don Pepe: 0 de 1"));
		// Each line counts concluded against total informants of an establishment, and the total
		// adds them up.
		assertTrue(texto, texto.contains("Total: 1 de 3 concluidos"));
	}

	@Test
	public void codigoSoloConPermisoOperativo() throws Exception {
		MainActivity main = ingresar();
		RoboMenu opciones = new RoboMenu(main);
		main.onCreateOptionsMenu(opciones);
		assertTrue(opciones.findItem(R.id.action_codigo).isVisible());
		menu(main, R.id.action_codigo);
		((EditText) shadowOf(dialogo()).getView()).setText("20261231");
		aceptar();
		// The code shown is the local crc of the typed date, in decimal.
		assertEquals(String.valueOf(crc("20261231")), mensaje());
		// This pins Proyecto.crc16 to a fixed output for the input "123456789".
		assertEquals("10673", Proyecto.crc16("123456789".getBytes()));

		menu(main, R.id.action_cerrar);
		LoginActivity login = abrir(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.txtLogin)).setText("luis");
		((EditText) login.findViewById(R.id.txtPassword)).setText("luis123");
		login.findViewById(R.id.btnIngresar).performClick();
		main = siguiente(login, MainActivity.class);
		opciones = new RoboMenu(main);
		main.onCreateOptionsMenu(opciones);
		// luis lacks the permission, so the access-code option is hidden after he signs in.
		assertFalse(opciones.findItem(R.id.action_codigo).isVisible());
	}

	@Test
	public void backupGuardaLaBaseEnUnZip() throws Exception {
		MainActivity main = ingresar();
		menu(main, R.id.action_backup);
		assertEquals("Se guardó la copia de seguridad correctamente.", mensaje());
		File[] zips = externo("ine/backup").listFiles();
		// A single backup leaves exactly one zip in ine/backup.
		assertEquals(1, zips.length);
		try (ZipFile zip = new ZipFile(zips[0])) {
			byte[] cabecera = new byte[15];
			zip.getInputStream(zip.getEntry("ipm.db")).read(cabecera);
			// The ipm.db entry starts with the 15-byte SQLite header, so the zip holds a real
			// database file.
			assertEquals("SQLite format 3", new String(cabecera));
		}
	}

	@Test
	public void uploadEnviaBaseYFotosYLiberaLaAsignacion() throws Exception {
		MainActivity main = asignar();
		byte[] a1 = foto(10, 1, 3, "F501003.jpg"), a2 = foto(10, 1, 24, "F501024.jpg");
		// Un producto agregado en el dispositivo, sin id del servidor: sus fotografias van con el id 0
		Informante nuevo = new Informante();
		nuevo.nuevo();
		// Correlativo 0 asks guardar to assign a new one, which is then returned and used for the
		// photos.
		nuevo.set_id_informante(new IdInformante(11, 0));
		nuevo.set_id_nivel(1);
		int c = nuevo.guardar().correlativo;
		byte[] b1 = foto(11, c, 3, "F0.jpg"), b2 = foto(11, c, 24, "F24.jpg");
		menu(main, R.id.action_asignacion);
		// Reassigning is blocked while saved answers are not yet uploaded.
		assertEquals("Quedan registros pendientes por consolidar.", mensaje());
		aceptar();

		// Sin uno de sus archivos el envio se detiene con un error
		File f24 = externo("ine/foto/F24.jpg");
		assertTrue(f24.delete());
		menu(main, R.id.action_upload);
		// A missing photo file stops the upload with an error, and the test then writes the file
		// back with its original bytes.
		esperarMensaje("No se pudo leer la fotografía.");
		Files.write(f24.toPath(), b2);
		menu(main, R.id.action_upload);
		esperarMensaje("Se enviaron las imagenes correctamente.");
		// The server received the database zip plus each photo, named by informant id (0 for the
		// informant created on the device) and its order within that informant.
		assertTrue(new File(recibidos, "sqlite_1.zip").exists());
		assertArrayEquals(a1, Files.readAllBytes(new File(recibidos, "501_1.jpg").toPath()));
		assertArrayEquals(a2, Files.readAllBytes(new File(recibidos, "501_2.jpg").toPath()));
		assertArrayEquals(b1, Files.readAllBytes(new File(recibidos, "0_1.jpg").toPath()));
		assertArrayEquals(b2, Files.readAllBytes(new File(recibidos, "0_2.jpg").toPath()));
		// After a complete upload nothing is left pending and no photos remain queued.
		assertEquals(0, Encuesta.getPendientes());
		assertEquals(0, Encuesta.getFotos().length);
		menu(main, R.id.action_asignacion);
		// With the assignment released, reassigning goes straight to choosing an operativo.
		assertEquals("Seleccione Operativo", shadowOf(dialogo()).getTitle().toString());
	}

	@Test
	public void tocarAbreProductosYTocarLargoElMapa() throws Exception {
		MainActivity main = asignar();
		tocar(lista(main), 0);
		InformanteActivity productos = siguiente(main, InformanteActivity.class);
		// A tap passes the establishment id under IdInformador and opens the product level.
		assertEquals(1, productos.getIntent().getIntExtra("IdInformador", 0));
		assertEquals(1, productos.getIntent().getIntExtra("IdNivel", 0));
		tocarLargo(lista(main), 1);
		// A long press opens the map, whose summary shows the address and coordinates of the
		// second establishment.
		String texto = ((TextView) siguiente(main, MapActivity.class).findViewById(R.id.resumen)).getText().toString();
		assertTrue(texto, texto.contains("Dirección: Av. Buenos Aires 520"));
		assertTrue(texto, texto.contains("Latitud: -16.499"));
		assertTrue(texto, texto.contains("Longitud: -68.145"));
	}
}
