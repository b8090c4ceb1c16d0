/*
 * Robolectric tests of the questionnaire screen for product (10, 1) and its member with
 * correlativo 3. They seed answers and informants, open EncuestaActivity on a given question and
 * row, fill its widgets and drive it through the menu. The checks cover saving and restoring every
 * question type, blocking errors, warnings that need an observation, the P11/P12 loop, moving to a
 * member and back to the parent, saving without rules on Previous, the consistency summary, the
 * GPS requirement, the computed variation and its graph, and Back navigation.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import bo.gob.ine.sice.ipm.entidades.DataBase;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Pregunta;
import bo.gob.ine.sice.ipm.preguntas.PreguntaView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trabajos 30-39: la boleta (EncuestaActivity) del producto Arroz grano de oro (asignacion 10,
 * correlativo 1) y de su miembro Juan Perez (correlativo 3), y el resumen de consistencia.
 */
public class EncuestaTest extends Prueba {

	// 30 y 36: cada pregunta de la boleta se responde en su vista, se guarda y se restaura
	@Test
	public void cadaTipoDePreguntaSeGuardaYSeRestaura() throws Exception {
		asignar();
		miembro();
		shadowOf(gps()).simulateLocation(punto());
		StringBuilder vistos = new StringBuilder();
		Pregunta q = new Pregunta();
		q.abrir("id_boleta = 1", "id_pregunta");
		do {
			// Level 2 questions belong to the member, so they open on correlativo 3, created by
			// miembro(); all other questions open on the product.
			int p = q.get_id_pregunta(), c = q.get_id_nivel() == 2 ? 3 : 1;
			EncuestaActivity a = encuesta(c, p, 1);
			if (q.get_instruccion() != null)
				assertEquals(q.get_instruccion(), mensaje());
			PreguntaView v = preg(a);
			for (EditText t : todas(v, EditText.class))
				t.setText(p == 21 ? "Sabor Real" : p == 41 ? "Juan" : p == 13 ? "60" : "12");
			// Only the first radio button or check box is marked, which gives exactly one chosen
			// option.
			todas(v, CompoundButton.class).stream().findFirst().ifPresent(b -> b.setChecked(true));
			// DatePicker months start at zero, so 11 is December.
			todas(v, DatePicker.class).forEach(d -> d.updateDate(2026, 11, 24));
			todas(v, TimePicker.class).forEach(t -> t.setHour(9));
			for (Button b : todas(v, Button.class))
				if (b.getText().equals("Cargar Archivo")) {
					cargar(a, b);
					assertTrue(todas(preg(a), ImageView.class).get(0).getDrawable() != null);
				}
			// The snapshot is taken before Next, which saves and moves on; reopening the same
			// question must restore the identical code and text.
			String antes = v.getCodResp() + "/" + v.getResp();
			menu(a, R.id.action_next);
			a = encuesta(c, p, 1);
			assertEquals(q.get_codigo_pregunta(), antes, preg(a).getCodResp() + "/" + preg(a).getResp());
			// A code of "-1" means no answer, so each question must have been answered and stored.
			assertTrue(antes, !antes.startsWith("-1/") && guardada(c, p, 1) != null);
			for (TextView t : todas(a.findViewById(R.id.layoutEncuesta), TextView.class))
				vistos.append(t.getText()).append('\n');
		} while (q.siguiente());
		String texto = vistos.toString();
		// The collected texts show that the headers, the loop row and the member name appeared
		// along the way.
		assertTrue(texto, texto.contains("Cotización\nP11. Precio de Arroz grano de oro, cotización 1\n"));
		assertTrue(texto, texto.contains("P27. Comentario sobre la cantidad mayor\n"));
		assertTrue(texto, texto.contains("Miembros\nNombre: Juan Pérez\nEdad: 12\nP43. Sexo"));
		assertTrue(texto, texto.contains("HS03_0003_1. Edad de Juan"));
	}

	// 31: abierta desde el producto; error, alerta con observacion y el bucle P11/P12
	@Test
	public void siguienteBloqueaAdvierteYRecorreElBucle() throws Exception {
		MainActivity main = asignar();
		responder(1, 1, "1", 1, 2, 3, 10);
		tocar((ListView) main.findViewById(R.id.list_view), 0);
		InformanteActivity productos = siguiente(main, InformanteActivity.class);
		tocar((ListView) productos.findViewById(R.id.list_view), 0);
		EncuestaActivity a = siguiente(productos, EncuestaActivity.class);
		// A zero price is refused with an error, and the screen stays on P11.
		escribir(a, "0");
		assertEquals("El precio debe ser mayor a cero.", mensaje());
		escribir(a, "150");
		// A price of 150 gives a warning. After the first observation no row is stored yet; the
		// repeated entry with "caro" stores it with that observation.
		assertTrue(mensaje(), mensaje().startsWith("Precio elevado, revise. Variación: 15.00"));
		observar("muy");
		assertNull(guardada(1, 11, 1));
		escribir(a, "150");
		observar("caro");
		assertEquals("caro", guardada(1, 11, 1).get_observacion());
		// Saving P11 moves to P12, and choosing its first option loops back to P11 for the second
		// quotation.
		assertEquals(12, preg(a).getId());
		todas(preg(a), CompoundButton.class).get(0).setChecked(true);
		menu(a, R.id.action_next);
		assertEquals(11, preg(a).getId());
		assertTrue(texto(a).contains("cotización 2"));
		// Anterior sin precio: la fila vacia no cuenta como respondida
		menu(a, R.id.action_previous);
		assertEquals(12, preg(a).getId());
		tocar((ListView) productos.findViewById(R.id.list_view), 0);
		// Reopening the product resumes at the empty row: question 11, row 2.
		assertEquals("[10, 1, 11, 2]", Arrays.toString(shadowOf(productos).getNextStartedActivity().getIntArrayExtra("IdEncuesta")));
		assertEquals(1, todas(preg(encuesta(1, 22, 1)), CompoundButton.class).size());
	}

	// 31: del padre al miembro pendiente, de vuelta al cierre del padre y conclusion
	@Test
	public void siguientePasaAlMiembroVuelveAlPadreYConcluye() throws Exception {
		asignar();
		responder(1, 1, "1", 26);
		miembro();
		responder(3, 1, "1", 40, 41);
		EncuestaActivity a = encuesta(1, 27, 1);
		escribir(a, "bien");
		// Answering P27 of the product jumps to the pending member's P42.
		assertEquals(42, preg(a).getId());
		assertTrue(texto(a).contains("Nombre: Juan Pérez"));
		escribir(a, "30");
		todas(preg(a), CompoundButton.class).get(0).setChecked(true);
		menu(a, R.id.action_next);
		// The member's questions end at P50, and writing there returns to the parent's P26.
		assertEquals(50, preg(a).getId());
		escribir(a, "fin");
		// P26 tras los miembros
		assertEquals(26, preg(a).getId());
		todas(preg(a), CompoundButton.class).get(0).setChecked(true);
		menu(a, R.id.action_next);
		// Answering P26 concludes the product: its informant becomes CONCLUIDO, and accepting the
		// message opens the consistency summary.
		assertEquals("La cotización fue concluida.", mensaje());
		Informante i = new Informante();
		i.abrir(new IdInformante(10, 1));
		assertEquals(Estado.CONCLUIDO, i.get_apiestado());
		aceptar();
		siguiente(a, ConsistenciaActivity.class);
	}

	// 32 y 33; P10 vuelve con "Otro" y su texto
	@Test
	public void anteriorGuardaSinReglasConSuNota() throws Exception {
		asignar();
		responder(1, 1, "1", 1, 2, 3);
		responder(1, 1, "3", 10);
		EncuestaActivity a = encuesta(1, 11, 1);
		// Next would refuse a price of 0, but Previous stores it anyway together with the note.
		todas(preg(a), EditText.class).get(0).setText("0");
		menu(a, R.id.action_nota);
		observar("sin etiqueta");
		menu(a, R.id.action_previous);
		Encuesta e = guardada(1, 11, 1);
		assertEquals("0", e.get_codigo_respuesta());
		assertEquals("sin etiqueta", e.get_observacion());
		assertEquals(10, preg(a).getId());
		// P10 comes back with code "3", the Otro option answered earlier.
		assertEquals("3", preg(a).getCodResp());
		menu(a, R.id.action_previous);
		// Previous from P10 leaves for the initial-data screen.
		siguiente(a, EncuestaInicialActivity.class);
	}

	// 34 y 39
	@Test
	public void resumenMuestraLasReglasQueNoSeCumplen() throws Exception {
		asignar();
		responder(1, 1, "150", 11);
		EncuestaActivity a = encuesta(1, 11, 1);
		menu(a, R.id.action_resumen);
		// The summary closes the questionnaire and lists P11's failed rule with a count of one.
		assertTrue(a.isFinishing());
		String texto = texto(siguiente(a, ConsistenciaActivity.class));
		assertTrue(texto, texto.contains("P11: 150\nPrecio elevado, revise. Variación:\nInconsistencias: 1"));
		responder(2, 1, "1", 10);
		Intent intent = new Intent().putExtra("IdBoleta", new int[]{10, 2});
		// Boleta (10, 2), opened directly, breaks no rule.
		assertEquals("P10: 1\nSin inconsistencias.", ((TextView) abrir(ConsistenciaActivity.class, intent).findViewById(R.id.resumen)).getText().toString().trim());
	}

	// 35
	@Test
	public void precioNuevoPideGpsYGuardaLaPosicion() throws Exception {
		asignar();
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		EncuestaActivity a = encuesta(1, 11, 1);
		// With the GPS provider off, both opening the question and pressing Next send the user to
		// location settings, and nothing is saved.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		escribir(a, "12");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertNull(guardada(1, 11, 1));
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(gps()).simulateLocation(punto());
		// Once GPS is enabled and a fix is simulated, Next saves the price along with the point
		// from punto().
		menu(a, R.id.action_next);
		Cursor cur = DataBase.getDB().rawQuery("SELECT latitud, longitud FROM enc_encuesta WHERE id_pregunta = ?", new String[]{"11"});
		cur.moveToFirst();
		assertEquals(-16.5, cur.getDouble(0), 1e-6);
		assertEquals(-68.13, cur.getDouble(1), 1e-6);
	}

	// 37: (P11 - 10) / 10 * 100 y las variaciones de los precios 11, 10.5 y 10
	@Test
	public void formulaCalculaLaVariacionYSuGrafico() throws Exception {
		asignar();
		responder(1, 1, "12", 11);
		EncuestaActivity a = encuesta(1, 25, 1);
		// P25 evaluates (P11 - 10) / 10 * 100, here (12 - 10) / 10 * 100 = 20.00.
		assertEquals("20.00", preg(a).getCodResp());
		Series<?> serie = todas(preg(a), GraphView.class).get(0).getSeries().get(0);
		assertEquals(20, serie.getHighestValueY(), 1e-3);
		// The graph spans the variations: the highest is 20 and the lowest is the step from 10.5
		// to 11, about 4.76.
		assertEquals(11 / 10.5 * 100 - 100, serie.getLowestValueY(), 1e-3);
	}

	// 38
	@Test
	public void atrasVuelveALosInformantesDeSuNivel() throws Exception {
		asignar();
		miembro();
		EncuestaActivity a = encuesta(3, 42, 1);
		a.onBackPressed();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(InformanteActivity.class.getName(), intent.getComponent().getClassName());
		// Back from a member question goes to the level 2 informant list under parent (10, 1).
		assertEquals(2, intent.getIntExtra("IdNivel", 0));
		assertEquals(1, intent.getIntExtra("IdInformador", 0));
		assertEquals("[10, 1]", Arrays.toString(intent.getIntArrayExtra("IdPadre")));
	}

	// --- ayudas ---

	private static EncuestaActivity encuesta(int correlativo, int pregunta, int fila) {
		// IdEncuesta is {assignment 10, correlativo, question, row}, and IdNivel is always 1, even
		// for member questions.
		return abrir(EncuestaActivity.class, new Intent().putExtra("IdEncuesta", new int[]{10, correlativo, pregunta, fila}).putExtra("IdNivel", 1));
	}

	private static PreguntaView preg(Activity a) {
		ViewGroup l = a.findViewById(R.id.layoutEncuesta);
		// The current question is the last child of layoutEncuesta.
		return (PreguntaView) l.getChildAt(l.getChildCount() - 1);
	}

	private static String texto(Activity a) {
		StringBuilder s = new StringBuilder();
		for (TextView t : todas(a.getWindow().getDecorView(), TextView.class))
			s.append(t.getText()).append('\n');
		return s.toString().trim();
	}

	private static <T extends View> List<T> todas(View v, Class<T> clase) {
		// Pre-order walk that includes v itself, so index 0 is the first match in layout order.
		List<T> res = new ArrayList<>();
		if (clase.isInstance(v))
			res.add(clase.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				res.addAll(todas(((ViewGroup) v).getChildAt(i), clase));
		return res;
	}

	/** Escribe el valor en la pregunta y pulsa Siguiente */
	private static void escribir(EncuestaActivity a, String valor) {
		// Uses the first EditText of the question, then presses Next.
		todas(preg(a), EditText.class).get(0).setText(valor);
		menu(a, R.id.action_next);
	}

	private static void observar(String texto) {
		((EditText) shadowOf(dialogo()).getView()).setText(texto);
		aceptar();
	}

	private static Encuesta guardada(int correlativo, int pregunta, int fila) {
		Encuesta e = new Encuesta();
		// Returns null when no row exists for assignment 10 with the given correlativo, question
		// and row.
		return e.abrir(new IdEncuesta(10, correlativo, pregunta, fila).where(), null) ? e : null;
	}

	/** Juan Pérez, miembro (nivel 2) del producto 10-1: correlativo 3 */
	private static void miembro() {
		Informante i = new Informante();
		i.nuevo();
		// Created with correlativo 0 and saved under parent (10, 1); the tests then find it as
		// correlativo 3.
		i.set_id_informante(new IdInformante(10, 0));
		i.set_id_nivel(2);
		i.set_id_usuario(1);
		i.set_codigo("1");
		i.set_descripcion("Juan Pérez");
		i.guardar(new IdInformante(10, 1));
	}

	private static LocationManager gps() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location punto() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// These are the same coordinates the GPS test reads back from enc_encuesta.
		l.setLatitude(-16.5);
		l.setLongitude(-68.13);
		return l;
	}

}
