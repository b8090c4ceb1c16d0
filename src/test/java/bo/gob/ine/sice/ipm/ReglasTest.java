/*
 * Exercises the survey rule engine and question flow against data set up by Prueba's helpers.
 * Rules are turned into RPN by Regla.aRpn and evaluated by Encuesta.evaluar. Answers saved through
 * Encuesta steer Flujo.siguiente and anterior, and Informante.tienePendiente and concluir check
 * member informants. The private helpers flatten each result into a short string, so one
 * assertEquals checks several fields at once.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.Flujo;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Regla;
import bo.gob.ine.sice.ipm.entidades.Siguiente;

import org.junit.Test;

import java.util.Arrays;

/**
 * Las reglas y el flujo de la boleta en que se apoyan los trabajos 31-39: el lenguaje de reglas,
 * isValid, Flujo.siguiente y anterior, y la conclusion de un informante con miembros.
 */
public class ReglasTest extends Prueba {
	/**
	 * Parent informant used by every helper, including as the owner of new members.
	 */
	static final IdInformante ARROZ = new IdInformante(10, 1);

	@Test
	public void lenguajeDeReglasConPrioridadesYVariables() throws Exception {
		// The RPN order shows that comparisons bind tighter than and, and that and binds tighter
		// than or; the unary minus stays attached as -P12.
		assertEquals("P10 2 = P11 0 > -P12 1 <> and or", Regla.aRpn("P10 = 2 or P11 > 0 and -P12 <> 1"));
		assertEquals(7, valor("1 + 2 * 3", 1), 0);
		// 5 proves left associativity: (8-2)-1 is 5, while 8-(2-1) would be 7.
		assertEquals(5, valor("8 - 2 - 1", 1), 0);
		assertEquals(9, valor("(1 + 2) * 3", 1), 0);
		assertEquals(1, valor("1 or 0 and 0", 1), 0);
		// The parentheses override precedence: (1||0) is 1, and 1&&0 gives 0; || and && work like
		// or and and.
		assertEquals(0, valor("(1 || 0) && 0", 1), 0);
		assertEquals(1, valor("0 = 1 - 1 and 4 / 2 <= 2", 1), 0);
		// P11 es la pregunta actual (codResp 20); las demas se leen en la fila o en la fila 1
		asignar();
		responder(1, 1, "12", 11, 13);
		responder(1, 2, "15", 11);
		// -17 shows that P11 takes the codResp 20 that valor passes in: -20+3.
		assertEquals(-17, valor("-P11 + 3", 1), 0);
		assertEquals(1512, Encuesta.evaluar(Regla.aRpn("P11 * 100 + P13 - P14"), ARROZ, 2, "P10", null, null), 0);
		// Row 3 has no P11 answer, so the 12 comes from row 1.
		assertEquals(12, Encuesta.evaluar("P11", ARROZ, 3, "P10", null, null), 0);
	}

	@Test
	public void isValidDaOkErrorOAlerta() throws Exception {
		asignar();
		Encuesta e = new Encuesta();
		e.nuevo();
		e.set_id_encuesta(new IdEncuesta(10, 1, 13, 1));
		assertEquals("Error:Debe introducir/seleccionar un valor.", e.isValid("P13", "-1", ""));
		// 101 is rejected and 100 accepted, so 100 is the inclusive upper bound for P13.
		assertEquals("Error:Cantidad fuera de rango.", e.isValid("P13", "101", "101"));
		assertEquals("Ok", e.isValid("P13", "100", "100"));
		e.set_id_encuesta(new IdEncuesta(10, 1, 11, 1));
		assertEquals("Alert:Precio elevado, revise. Variación:", e.isValid("P11", "100", "100"));
	}

	@Test
	public void siguienteTomaLaPrimeraReglaQueSeCumpleYRecorreFilas() throws Exception {
		asignar();
		// Starting from question 0 leads to the first question, row 1, level 1; a member starts at
		// question 40 on level 2.
		assertEquals("1 1 1", siguiente(ARROZ, 0));
		assertEquals("40 1 2", siguiente(miembro("1"), 0));
		responder(1, 1, "2", 10);
		// Answer 2 to P10 ends the flow with -2 and level 0.
		assertEquals("-2 1 0", siguiente(ARROZ, 10));
		IdInformante azucar = new IdInformante(10, 2);
		responder(2, 1, "1", 10, 12);
		assertEquals("11 1 1", siguiente(azucar, 10));
		assertEquals("11 2 1", siguiente(azucar, 12));
		responder(2, 3, "2", 12);
		assertEquals("13 1 1", siguiente(azucar, 12));
		assertEquals("-2 1 0", siguiente(azucar, 43));
		// A question with no flow rule yields all zeros.
		assertEquals("0 0 0", siguiente(azucar, 99));
	}

	@Test
	public void anteriorSigueElOrdenEnQueSeRespondio() throws Exception {
		asignar();
		assertEquals("[0, 0]", Arrays.toString(new Flujo().anterior(ARROZ)));
		responder(1, 1, "1", 10, 1, 11);
		// Each step back returns the question answered before the current one: 11, then 1, then
		// 10, then nothing.
		assertEquals("[1, 1]", atras(11));
		assertEquals("[10, 1]", atras(1));
		assertEquals("[0, 0]", atras(10));
	}

	@Test
	public void concluirSeNiegaMientrasUnMiembroTengaPreguntas() throws Exception {
		asignar();
		IdInformante rosa = miembro("2");
		miembro("1");
		// rosa was created first, so it holds 3 and the later member holds 4, which pendiente
		// reports first.
		assertEquals(3, rosa.correlativo);
		assertEquals("4 40 1", pendiente());
		responder(4, 1, "1", 40, 41, 42, 43);
		assertEquals("3 40 1", pendiente());
		Informante i = new Informante();
		i.abrir(ARROZ);
		assertEquals("No se puede concluir en P50: quedan miembros pendientes.", i.concluir("P50", true));
		i.abrir(rosa);
		assertEquals("", i.concluir("P40", true));
		assertNull(pendiente());
		i.abrir(ARROZ);
		assertEquals("", i.concluir("P50", true));
		// The informant is reopened so the state is read from the stored record.
		i.abrir(ARROZ);
		assertEquals(Estado.CONCLUIDO, i.get_apiestado());
	}

	private static float valor(String regla, int fila) {
		return Encuesta.evaluar(Regla.aRpn(regla), ARROZ, fila, "P11", "20", null);
	}

	private static String siguiente(IdInformante id, int pregunta) {
		Siguiente s = new Flujo().siguiente(id, pregunta);
		return s.idSiguiente + " " + s.fila + " " + s.nivel;
	}

	/** Primer miembro pendiente del arroz: correlativo, pregunta y fila */
	private static String pendiente() {
		Siguiente s = new Informante().tienePendiente(ARROZ);
		return s == null ? null : s.idInformante.correlativo + " " + s.idSiguiente + " " + s.fila;
	}

	/** Retrocede desde la pregunta (Encuesta.guardar(-1)) */
	private static String atras(int pregunta) {
		Encuesta e = new Encuesta();
		// editar must come before guardar; the -1 moves backward from this question.
		e.abrir(new IdEncuesta(10, 1, pregunta, 1).where(), null);
		e.editar();
		e.guardar(-1);
		return Arrays.toString(new Flujo().anterior(ARROZ));
	}

	/** Miembro (nivel 2) del arroz, con el siguiente correlativo de la asignacion */
	private static IdInformante miembro(String codigo) {
		Informante i = new Informante();
		i.nuevo();
		i.set_id_informante(new IdInformante(10, 0));
		i.set_id_nivel(2);
		i.set_codigo(codigo);
		// The id passed in has correlativo 0, and guardar returns the id that was assigned.
		return i.guardar(ARROZ);
	}
}
