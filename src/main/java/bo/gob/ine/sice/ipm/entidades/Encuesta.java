package bo.gob.ine.sice.ipm.entidades;

import android.content.ContentValues;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Respuestas de los informantes. El orden en que se respondio es el de creacion de las filas
 * (rowid). enviado: 0 pendiente de envio, 1 enviada, 2 enviada con sus fotografias.
 */
public class Encuesta extends Entidad {
	/** Llave de la respuesta que se guarda */
	private IdEncuesta clave;

	public Encuesta() {
		super("enc_encuesta", "id_asignacion", "correlativo", "id_pregunta", "fila");
	}

	@Override
	public boolean editar() {
		boolean res = super.editar();
		if (res)
			clave = get_id_encuesta();
		return res;
	}

	public boolean guardar() {
		valores.put("enviado", 0);
		return escribir();
	}

	/**
	 * Guarda sin validar con fecmod; -1 marca la respuesta desde la que se retrocede (Flujo.anterior)
	 */
	public boolean guardar(int fecmod) {
		set_fecmod(fecmod);
		return guardar();
	}

	/**
	 * "Ok", "Error:" + mensaje (bloquea) o "Alert:" + mensaje (se guarda con una observacion), segun
	 * las reglas de la pregunta; una respuesta vacia (-1) es un error.
	 */
	public String isValid(String cod, String codResp, String resp) {
		if (codResp.equals("-1"))
			return "Error:Debe introducir/seleccionar un valor.";
		for (Map<String, Object> regla : listado("SELECT rpn, mensaje, severidad FROM enc_regla WHERE id_pregunta = ? ORDER BY id_regla", String.valueOf(clave.id_pregunta))) {
			if (evaluar((String) regla.get("rpn"), clave.getIdInformante(), clave.fila, cod, codResp, resp) <= 0)
				return (Integer.valueOf(1).equals(regla.get("severidad")) ? "Error:" : "Alert:") + regla.get("mensaje");
		}
		return "Ok";
	}

	/**
	 * Evalua una expresion en RPN. Las variables son codigos de pregunta: la pregunta actual (cod)
	 * vale codResp; las demas, el codigo de respuesta guardado del informante en la fila, o en la
	 * fila 1 si no hay. Comparaciones, and y or dan 1 o 0; una expresion vacia vale 1.
	 */
	public static Float evaluar(String rpn, IdInformante idInformante, int fila, String cod, String codResp, String resp) {
		if (rpn == null || rpn.trim().isEmpty())
			return 1f;
		Deque<Float> pila = new ArrayDeque<>();
		for (String e : rpn.trim().split("\\s+")) {
			if (Regla.OPERADORES.contains(e)) {
				float b = pila.pop(), a = pila.pop();
				pila.push(operar(e, a, b));
			} else {
				try {
					pila.push(Float.parseFloat(e));
				} catch (NumberFormatException ex) {
					boolean negativo = e.startsWith("-");
					String variable = negativo ? e.substring(1) : e;
					float v;
					if (variable.equals(cod) && codResp != null) {
						v = numero(codResp, resp);
					} else {
						List<Map<String, Object>> r = listado("SELECT e.codigo_respuesta, e.respuesta FROM enc_encuesta e JOIN enc_pregunta p ON p.id_pregunta = e.id_pregunta\n"
								+ "WHERE e.id_asignacion = ? AND e.correlativo = ? AND p.codigo_pregunta = ? AND e.fila IN (?, 1) ORDER BY e.fila DESC LIMIT 1",
								String.valueOf(idInformante.id_asignacion), String.valueOf(idInformante.correlativo), variable, String.valueOf(fila));
						v = r.isEmpty() ? 0 : numero((String) r.get(0).get("codigo_respuesta"), (String) r.get(0).get("respuesta"));
					}
					pila.push(negativo ? -v : v);
				}
			}
		}
		return pila.pop();
	}

	private static float operar(String operador, float a, float b) {
		switch (operador) {
			case "+": return a + b;
			case "-": return a - b;
			case "*": return a * b;
			case "/": return a / b;
			case "=": return a == b ? 1 : 0;
			case "<>": return a != b ? 1 : 0;
			case "<": return a < b ? 1 : 0;
			case ">": return a > b ? 1 : 0;
			case "<=": return a <= b ? 1 : 0;
			case ">=": return a >= b ? 1 : 0;
			case "and": return a > 0 && b > 0 ? 1 : 0;
			default: return a > 0 || b > 0 ? 1 : 0;
		}
	}

	/**
	 * Valor numerico de una respuesta: su codigo, o su texto si el codigo no es un numero; 0 si
	 * ninguno lo es.
	 */
	private static float numero(String codResp, String resp) {
		for (String s : new String[]{codResp, resp}) {
			try {
				return Float.parseFloat(s.trim());
			} catch (Exception ex) {
				// se prueba el siguiente
			}
		}
		return 0;
	}

	/**
	 * Texto de la respuesta a una pregunta (por su codigo) en la fila, o null
	 */
	public static String obtenerValor(IdInformante id, String variable, int fila) {
		return valor("SELECT e.respuesta FROM enc_encuesta e JOIN enc_pregunta p ON p.id_pregunta = e.id_pregunta\n"
				+ "WHERE e.id_asignacion = ? AND e.correlativo = ? AND p.codigo_pregunta = ? AND e.fila = ?",
				String.valueOf(id.id_asignacion), String.valueOf(id.correlativo), variable, String.valueOf(fila));
	}

	/**
	 * Ultima pregunta respondida por el informante, sin las que anterior() guardo vacias (-1); 0 si
	 * no tiene respuestas
	 */
	public static int ultima(IdInformante id) {
		return numero("SELECT id_pregunta FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? AND codigo_respuesta IS NOT '-1' ORDER BY rowid DESC LIMIT 1", id.llave());
	}

	/**
	 * Filas respondidas (no vacias) de una variable de bucle: fila -> "fila|respuesta"
	 */
	public static Map<Long, String> getRespuestas(IdInformante id, String variable) {
		Map<Long, String> res = new LinkedHashMap<>();
		for (Map<String, Object> r : listado("SELECT e.fila, e.respuesta FROM enc_encuesta e JOIN enc_pregunta p ON p.id_pregunta = e.id_pregunta\n"
				+ "WHERE e.id_asignacion = ? AND e.correlativo = ? AND p.codigo_pregunta = ? AND e.codigo_respuesta IS NOT '-1' ORDER BY e.fila",
				String.valueOf(id.id_asignacion), String.valueOf(id.correlativo), variable))
			res.put(((Integer) r.get("fila")).longValue(), r.get("fila") + "|" + r.get("respuesta"));
		return res;
	}

	/**
	 * Respuestas guardadas desde el ultimo envio
	 */
	public static int getPendientes() {
		return numero("SELECT COUNT(*) FROM enc_encuesta WHERE enviado = 0");
	}

	/**
	 * Marca como enviadas las respuestas pendientes
	 */
	public void updateEstado() {
		ContentValues cv = new ContentValues();
		cv.put("enviado", 1);
		db().update(tabla, cv, "enviado = 0", null);
	}

	/**
	 * Pares de fotografias por enviar: {id del informante (0 si se creo en el dispositivo, como
	 * Informante.get_id()), archivo 1, archivo 2}
	 */
	public static String[][] getFotos() {
		Map<String, List<String>> fotos = new LinkedHashMap<>();
		for (Map<String, Object> r : listado("SELECT IFNULL(i.id, 0) AS id, e.respuesta FROM enc_encuesta e JOIN enc_pregunta p ON p.id_pregunta = e.id_pregunta\n"
				+ "JOIN enc_informante i ON i.id_asignacion = e.id_asignacion AND i.correlativo = e.correlativo\n"
				+ "WHERE p.id_tipo = 'Fotografia' AND e.codigo_respuesta = '0' AND e.enviado < 2 ORDER BY id, e.id_pregunta")) {
			String id = String.valueOf(r.get("id"));
			if (!fotos.containsKey(id))
				fotos.put(id, new ArrayList<>(Collections.singletonList(id)));
			fotos.get(id).add((String) r.get("respuesta"));
		}
		List<String[]> pares = new ArrayList<>();
		for (List<String> f : fotos.values())
			if (f.size() >= 3)
				pares.add(f.subList(0, 3).toArray(new String[0]));
		return pares.toArray(new String[0][]);
	}

	/**
	 * Marca como enviadas las fotografias del informante id
	 */
	public static void concluido2(int id) {
		ContentValues cv = new ContentValues();
		cv.put("enviado", 2);
		db().update("enc_encuesta", cv, "id_pregunta IN (SELECT id_pregunta FROM enc_pregunta WHERE id_tipo = 'Fotografia')"
				+ " AND EXISTS (SELECT 1 FROM enc_informante i WHERE IFNULL(i.id, 0) = CAST(? AS INTEGER) AND i.id_asignacion = enc_encuesta.id_asignacion AND i.correlativo = enc_encuesta.correlativo)",
				new String[]{String.valueOf(id)});
	}

	public IdEncuesta get_id_encuesta() {
		return new IdEncuesta(entero("id_asignacion"), entero("correlativo"), entero("id_pregunta"), entero("fila"));
	}

	public long get_id_respuesta() {
		return cursor.getLong(cursor.getColumnIndexOrThrow("id_respuesta"));
	}

	public String get_codigo_respuesta() {
		return texto("codigo_respuesta");
	}

	public String get_respuesta() {
		return texto("respuesta");
	}

	public String get_observacion() {
		return texto("observacion");
	}

	public Estado get_apiestado() {
		return Estado.valueOf(texto("apiestado"));
	}

	public void set_id_encuesta(IdEncuesta id) {
		clave = id;
		valores.put("id_asignacion", id.id_asignacion);
		valores.put("correlativo", id.correlativo);
		valores.put("id_pregunta", id.id_pregunta);
		valores.put("fila", id.fila);
	}

	public void set_id_respuesta(long idRespuesta) {
		valores.put("id_respuesta", idRespuesta);
	}

	public void set_codigo_respuesta(String codigoRespuesta) {
		valores.put("codigo_respuesta", codigoRespuesta);
	}

	public void set_respuesta(String respuesta) {
		valores.put("respuesta", respuesta);
	}

	public void set_observacion(String observacion) {
		valores.put("observacion", observacion);
	}

	public void set_apiestado(Estado estado) {
		valores.put("apiestado", estado.name());
	}

	public void set_usucre(String usucre) {
		valores.put("usucre", usucre);
	}

	public void set_feccre(long feccre) {
		valores.put("feccre", feccre);
	}

	public void set_usumod(String usumod) {
		valores.put("usumod", usumod);
	}

	public void set_fecmod(long fecmod) {
		valores.put("fecmod", fecmod);
	}

	public void set_latitud(double latitud) {
		valores.put("latitud", latitud);
	}

	public void set_longitud(double longitud) {
		valores.put("longitud", longitud);
	}

	public void set_precision(float precision) {
		valores.put("precision", precision);
	}
}
