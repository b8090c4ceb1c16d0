/*
 * Robolectric tests of the screen for the initial questions of a product or household member. They
 * seed answers for informante (10, 1), open the screen from the informant list, type into each
 * question's valor field and use the menu to save, go back or discard. They check the shown
 * answers, the messages for empty, out-of-range and wrong-length values, that a member is created
 * or updated along with its description, and that the household head cannot be discarded.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import bo.gob.ine.sice.ipm.entidades.DataBase;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.preguntas.PreguntaView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Trabajos 26-29: datos iniciales del producto o del miembro (EncuestaInicialActivity).
 */
public class EncuestaInicialTest extends Prueba {

	/** Guarda la respuesta de la fila 1 de una pregunta del arroz (10, 1) */
	private static void responder(int idPregunta, String respuesta) {
		// Writes the row straight to the database as INSERTADO with answer code "1", so the screen
		// finds it when it opens.
		Encuesta e = new Encuesta();
		e.nuevo();
		e.set_id_encuesta(new IdEncuesta(10, 1, idPregunta, 1));
		e.set_codigo_respuesta("1");
		e.set_respuesta(respuesta);
		e.set_apiestado(Estado.INSERTADO);
		e.guardar();
	}

	/** Codigos de las preguntas mostradas y sus respuestas */
	private static String preguntas(EncuestaInicialActivity e) {
		ViewGroup l = (ViewGroup) e.findViewById(R.id.layout_encuesta_inicial);
		String s = "";
		// Every child of the layout is cast to PreguntaView, and the trailing space is trimmed, so
		// two questions give "P40=3 P41=Juan".
		for (int i = 0; i < l.getChildCount(); i++)
			s += ((PreguntaView) l.getChildAt(i)).getCod() + "=" + ((PreguntaView) l.getChildAt(i)).getResp() + " ";
		return s.trim();
	}

	/** Escribe la respuesta de cada pregunta y guarda */
	private static void guardar(EncuestaInicialActivity e, String... valores) {
		ViewGroup l = (ViewGroup) e.findViewById(R.id.layout_encuesta_inicial);
		// Values go to the first children in order, and each of those children must hold an
		// EditText field named valor, which is read by reflection.
		for (int i = 0; i < valores.length; i++)
			((EditText) ReflectionHelpers.getField(l.getChildAt(i), "valor")).setText(valores[i]);
		menu(e, R.id.action_next);
	}

	private static boolean descartable(EncuestaInicialActivity e) {
		// Builds the options menu on a fake menu and reports whether the discard item is visible.
		Menu m = new RoboMenu(e);
		e.onCreateOptionsMenu(m);
		return m.findItem(R.id.action_discard).isVisible();
	}

	/** Miembros del arroz, cuyo flujo llego a P40, agregados con + */
	private static InformanteActivity miembros(String... nombres) throws InterruptedException {
		InformanteActivity m = productos();
		// Answering P27 of the product lets its flow reach the members list. Each added member
		// gets code i+1, so Juan is "1".
		responder(27, "x");
		tocar(lista(m), 0);
		m = siguiente(m, InformanteActivity.class);
		for (int i = 0; i < nombres.length; i++) {
			menu(m, R.id.action_add);
			EncuestaInicialActivity e = siguiente(m, EncuestaInicialActivity.class);
			guardar(e, "" + (i + 1), nombres[i]);
			m = siguiente(e, InformanteActivity.class);
		}
		return m;
	}

	@Test
	public void muestraLasPreguntasDelNivelYVuelve() throws Exception {
		InformanteActivity p = productos();
		responder(1, "01");
		responder(2, "Arroz");
		tocarLargo(lista(p), 0);
		EncuestaInicialActivity e = siguiente(p, EncuestaInicialActivity.class);
		// P03 is the photo question and already shows a file name.
		assertEquals("P01=01 P02=Arroz P03=F501.jpg", preguntas(e));
		// Cargar Archivo en la fotografia
		cargar(e, (Button) ReflectionHelpers.getField(((ViewGroup) e.findViewById(R.id.layout_encuesta_inicial)).getChildAt(2), "cargar"));
		assertTrue(descartable(e));
		// Anterior: la lista de productos
		menu(e, R.id.action_previous);
		assertTrue(e.isFinishing());
		assertEquals(2, lista(siguiente(e, InformanteActivity.class)).getCount());
	}

	@Test
	public void guardarRevisaYCreaOActualiza() throws Exception {
		InformanteActivity m = miembros();
		// Limites de P40 (valor) y P41 (longitud)
		DataBase.getDB().execSQL("UPDATE enc_pregunta SET minimo = ?, maximo = ? WHERE id_pregunta IN (?, ?)", new Object[]{3, 20, 40, 41});
		menu(m, R.id.action_add);
		EncuestaInicialActivity e = siguiente(m, EncuestaInicialActivity.class);
		assertEquals("P40= P41=", preguntas(e));
		assertFalse(descartable(e));
		guardar(e, "", "Juan");
		// Each failed check leaves the screen open, so the next guardar call retries with
		// corrected values.
		assertEquals("Debe introducir/seleccionar un valor.", mensaje());
		guardar(e, "21", "Juan");
		assertEquals("El valor debe estar entre 3 y 20", mensaje());
		guardar(e, "3", "Al");
		assertEquals("La longitud debe ser 3", mensaje());
		// The three rejected saves created no member under (10, 1).
		assertEquals(0, Informante.contar(new IdInformante(10, 1)));
		// Nuevo: siguiente correlativo de la asignacion, respuestas en la fila 1
		guardar(e, "3", "Juan");
		m = siguiente(e, InformanteActivity.class);
		assertArrayEquals(new int[]{10, 1}, m.getIntent().getIntArrayExtra("IdPadre"));
		assertEquals("Juan", Encuesta.obtenerValor(new IdInformante(10, 3), "P41", 1));
		// Se actualiza el mismo miembro
		tocarLargo(lista(m), 0);
		e = siguiente(m, EncuestaInicialActivity.class);
		assertEquals("P40=3 P41=Juan", preguntas(e));
		guardar(e, "3", "Juan Pérez");
		Informante i = new Informante();
		i.abrir(new IdInformante(10, 3));
		assertEquals("3", i.get_codigo());
		// The description joins the answers with a space after each one, hence the trailing space.
		assertEquals("3 Juan Pérez ", i.get_descripcion());
		assertEquals(1, Informante.contar(new IdInformante(10, 1)));
	}

	@Test
	public void descartarAnulaSalvoAlJefeDeHogar() throws Exception {
		InformanteActivity m = miembros("Juan", "Ana");
		tocarLargo(lista(m), 0);
		EncuestaInicialActivity e = siguiente(m, EncuestaInicialActivity.class);
		menu(e, R.id.action_discard);
		aceptar();
		// Discarding the first member in the list is refused with the household head message.
		assertEquals("No puede eliminar al Jefe de hogar.", mensaje());
		// Atras: la lista de miembros
		e.onBackPressed();
		m = siguiente(e, InformanteActivity.class);
		assertEquals(2, lista(m).getCount());
		tocarLargo(lista(m), 1);
		e = siguiente(m, EncuestaInicialActivity.class);
		menu(e, R.id.action_discard);
		aceptar();
		// The second member disappears from the list, leaving one member counted under (10, 1).
		assertEquals(1, lista(siguiente(e, InformanteActivity.class)).getCount());
		assertEquals(1, Informante.contar(new IdInformante(10, 1)));
	}
}
