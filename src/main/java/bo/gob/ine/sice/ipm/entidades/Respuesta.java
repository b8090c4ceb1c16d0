package bo.gob.ine.sice.ipm.entidades;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opciones de respuesta de las preguntas cerradas
 */
public class Respuesta {
	/**
	 * Opciones de una pregunta: id_respuesta -> "codigo|respuesta"
	 */
	public static Map<Integer, String> getRespuestas(int idPregunta) {
		Map<Integer, String> res = new LinkedHashMap<>();
		for (Map<String, Object> fila : Entidad.listado("SELECT id_respuesta, codigo || '|' || respuesta AS r FROM enc_respuesta WHERE id_pregunta = ? ORDER BY id_respuesta", String.valueOf(idPregunta)))
			res.put((Integer) fila.get("id_respuesta"), (String) fila.get("r"));
		return res;
	}
}
