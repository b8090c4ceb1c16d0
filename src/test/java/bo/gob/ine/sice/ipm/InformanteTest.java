/*
 * Robolectric tests for InformanteActivity at two levels: the product list of an establishment and
 * the household-member list under a product. The helpers drive the app as a user would. They save
 * answers with responder, tap rows, pick menu items and fill the access-code dialog, then check
 * the intents that were started and the rows shown. Every test begins from productos(), so it
 * works on assignment 10 of the first establishment. In the expected id arrays the first value is
 * that assignment and the second is the informant's correlativo.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Proyecto;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Trabajos 20-25: productos y miembros del hogar (InformanteActivity).
 */
public class InformanteTest extends Prueba {

	private static void concluir(int correlativo) {
		// Opens informant (10, correlativo), switches it to edit mode, sets it to CONCLUIDO and
		// saves it, which is the state the tests use to block additions and to ask for an access
		// code.
		Informante i = new Informante();
		i.abrir(new IdInformante(10, correlativo));
		i.editar();
		i.set_apiestado(Estado.CONCLUIDO);
		i.guardar();
	}

	/** Miembros del arroz (su flujo llegó a P40): se agregan con + y sus datos iniciales */
	private static InformanteActivity miembros(InformanteActivity p, String... nombres) {
		// Answering question 27 of product 1 makes its next question a level-2 one, so tapping row
		// 0 opens the member list rather than a survey screen.
		responder(1, 1, "1", 27);
		tocar(lista(p), 0);
		InformanteActivity m = siguiente(p, InformanteActivity.class);
		for (int i = 0; i < nombres.length; i++) {
			// Each pass adds one member: the add action opens the initial-data form, the first two
			// fields get the order number i+1 and the name, and the next action returns to a new
			// member list, which becomes m.
			menu(m, R.id.action_add);
			EncuestaInicialActivity e = siguiente(m, EncuestaInicialActivity.class);
			ViewGroup l = (ViewGroup) e.findViewById(R.id.layout_encuesta_inicial);
			((EditText) ReflectionHelpers.getField(l.getChildAt(0), "valor")).setText("" + (i + 1));
			((EditText) ReflectionHelpers.getField(l.getChildAt(1), "valor")).setText(nombres[i]);
			menu(e, R.id.action_next);
			m = siguiente(e, InformanteActivity.class);
		}
		// With no names this is the member list opened by the tap, with no members added.
		return m;
	}

	/** Toca la fila en una lista nueva como la de la actividad, que se cierra; lo que abre */
	private static Intent tocado(Activity a, int posicion) {
		// A new activity built from the same intent lists answers saved after a was created, and
		// it leaves a's queue of started intents untouched.
		InformanteActivity n = abrir(InformanteActivity.class, a.getIntent());
		tocar(lista(n), posicion);
		assertTrue(n.isFinishing());
		// The started intent is returned so the caller can check which screen the tap chose and
		// with which ids.
		return shadowOf(n).getNextStartedActivity();
	}

	private static String nombres(Activity a) {
		String s = "";
		// An empty list returns "" because the loop never runs.
		for (int i = 0; i < lista(a).getCount(); i++)
			s += ((Map<?, ?>) lista(a).getAdapter().getItem(i)).get("descripcion").toString().split(" ")[1] + " ";
		return s.trim();
	}

	/** Boton "Subir" o "Bajar" de la fila */
	private static void boton(Activity a, int posicion, String texto) {
		ArrayList<View> v = new ArrayList<>();
		// Builds a new view for the row and collects the views with the given text, so the button
		// is clicked even when the row is off screen.
		lista(a).getAdapter().getView(posicion, null, lista(a)).findViewsWithText(v, texto, View.FIND_VIEWS_WITH_TEXT);
		// Throws if the row has no button with that text, so a missing button fails the test.
		v.get(0).performClick();
	}

	/** Escribe en el pedido de codigo de acceso el crc16 del numero mostrado, o uno errado */
	private static void codigo(boolean correcto) {
		ViewGroup v = (ViewGroup) shadowOf(dialogo()).getView();
		// The first child of the dialog view holds the prompt and the second holds the input
		// field.
		String t = ((TextView) v.getChildAt(0)).getText().toString();
		assertTrue(t, t.matches("Introduzca código de acceso para \\d+"));
		// The prompt "Introduzca código de acceso para " is 33 characters long, so substring(33)
		// leaves only the digits checked by the regex.
		String crc = Proyecto.crc16(t.substring(33).getBytes());
		((EditText) v.getChildAt(1)).setText(correcto ? crc : crc + "1");
		aceptar();
	}

	@Test
	public void listaProductosYFiltra() throws Exception {
		InformanteActivity p = productos();
		assertEquals(" Producto", p.getSupportActionBar().getTitle());
		assertEquals("grano morena", nombres(p));
		((EditText) p.findViewById(R.id.txtBuscarProducto)).setText("MORENA");
		// The search box is filled in upper case and still matches "morena", so the filter ignores
		// case.
		assertEquals("morena", nombres(p));
	}

	@Test
	public void tocarSigueDondeQuedo() throws Exception {
		InformanteActivity p = productos();
		// Sin respuestas: la primera pregunta del nivel
		Intent i = tocado(p, 0);
		assertEquals(EncuestaActivity.class.getName(), i.getComponent().getClassName());
		// The array holds the assignment, correlativo, question and row, the same order as
		// responder's IdEncuesta, so question 1 row 1 is the start of a product with no answers.
		assertArrayEquals(new int[]{10, 1, 1, 1}, i.getIntArrayExtra("IdEncuesta"));
		// Con respuestas: la siguiente por el flujo
		responder(1, 1, "1", 10);
		// After question 10 is answered with "1" on product 1, the flow leads to question 11.
		assertArrayEquals(new int[]{10, 1, 11, 1}, tocado(p, 0).getIntArrayExtra("IdEncuesta"));
		// Fin del flujo: el resumen
		responder(2, 1, "2", 10);
		i = tocado(p, 1);
		assertEquals(ConsistenciaActivity.class.getName(), i.getComponent().getClassName());
		assertArrayEquals(new int[]{10, 2}, i.getIntArrayExtra("IdBoleta"));
		// La siguiente es de nivel 2: los miembros del producto
		responder(1, 1, "1", 27);
		i = tocado(p, 0);
		assertEquals(InformanteActivity.class.getName(), i.getComponent().getClassName());
		// A level-2 next question opens the member list with level 2 and the product as parent.
		assertEquals(2, i.getIntExtra("IdNivel", 0));
		assertArrayEquals(new int[]{10, 1}, i.getIntArrayExtra("IdPadre"));
	}

	@Test
	public void tocarLargoAbreDatosInicialesYConcluidoPideCodigo() throws Exception {
		InformanteActivity p = productos();
		tocarLargo(lista(p), 1);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(EncuestaInicialActivity.class.getName(), i.getComponent().getClassName());
		// An informant that is not concluded opens its initial data at once, with no code asked.
		assertArrayEquals(new int[]{10, 2}, i.getIntArrayExtra("IdInformante"));
		assertEquals(1, i.getIntExtra("IdNivel", 0));

		concluir(1);
		p = abrir(InformanteActivity.class, p.getIntent());
		tocarLargo(lista(p), 0);
		codigo(false);
		assertEquals("Código incorrecto.", mensaje());
		// A wrong code shows the error and starts no activity, and the long press has to be
		// repeated before the right code is tried.
		assertNull(shadowOf(p).getNextStartedActivity());
		tocarLargo(lista(p), 0);
		codigo(true);
		i = shadowOf(p).getNextStartedActivity();
		assertEquals(EncuestaInicialActivity.class.getName(), i.getComponent().getClassName());
		assertArrayEquals(new int[]{10, 1}, i.getIntArrayExtra("IdInformante"));
	}

	@Test
	public void agregarSalvoBajoProductoConcluido() throws Exception {
		InformanteActivity p = productos();
		Menu menu = new RoboMenu(p);
		p.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_add).isVisible());
		assertFalse(menu.findItem(R.id.action_resumen).isVisible());
		menu(p, R.id.action_add);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(EncuestaInicialActivity.class.getName(), i.getComponent().getClassName());
		// Correlativo 0 in the new informant id marks a record that is not yet saved.
		assertArrayEquals(new int[]{10, 0}, i.getIntArrayExtra("IdInformante"));

		// The new activity is needed because p already started the add intent above, which
		// siguiente would otherwise pick up.
		InformanteActivity m = miembros(abrir(InformanteActivity.class, p.getIntent()));
		concluir(1);
		menu(m, R.id.action_add);
		// Once the parent product is concluded, adding a member is refused with a message and
		// nothing is started.
		assertEquals("La boleta fue concluída.", mensaje());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void subirYBajarMiembros() throws Exception {
		InformanteActivity m = miembros(productos(), "Juan", "Ana", "Luis");
		assertEquals(" Persona (Miembro del hogar)", m.getSupportActionBar().getTitle());
		assertEquals("Juan Ana Luis", nombres(m));
		boton(m, 1, "Bajar");
		// Moving row 1 down swaps Ana and Luis, and moving row 2 up swaps them back.
		assertEquals("Juan Luis Ana", nombres(m));
		boton(m, 2, "Subir");
		assertEquals("Juan Ana Luis", nombres(m));
		// El jefe de hogar (1) no cambia de lugar, ni el ultimo baja
		boton(m, 1, "Subir");
		boton(m, 0, "Bajar");
		boton(m, 2, "Bajar");
		assertEquals("Juan Ana Luis", nombres(m));
		((EditText) m.findViewById(R.id.txtBuscarProducto)).setText("LUIS");
		assertEquals("Luis", nombres(m));
	}

	@Test
	public void miembroResumenAtrasYCerrar() throws Exception {
		InformanteActivity m = miembros(productos(), "Juan");
		// Tocar un miembro sigue en su siguiente pregunta
		assertArrayEquals(new int[]{10, 3, 42, 1}, tocado(m, 0).getIntArrayExtra("IdEncuesta"));
		menu(m, R.id.action_resumen);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ConsistenciaActivity.class.getName(), i.getComponent().getClassName());
		// The summary of the member list is the parent product's boleta, [10, 1], not the
		// member's.
		assertArrayEquals(new int[]{10, 1}, i.getIntArrayExtra("IdBoleta"));

		m = abrir(InformanteActivity.class, m.getIntent());
		m.onBackPressed();
		assertTrue(m.isFinishing());
		// Going back finishes the member list and starts the product list again, with the same two
		// products.
		InformanteActivity p = siguiente(m, InformanteActivity.class);
		assertEquals("grano morena", nombres(p));

		// MainActivity.self is read before closing, because the close action must finish the main
		// activity as well as the product list.
		Activity main = MainActivity.self;
		menu(p, R.id.action_cerrar);
		assertTrue(p.isFinishing() && main.isFinishing());
	}
}
