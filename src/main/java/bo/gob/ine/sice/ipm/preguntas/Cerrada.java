package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pregunta cerrada sobre las respuestas de la pregunta ("codigo|etiqueta"), con claves Integer.
 */
public class Cerrada extends CerradaInformante {

	public Cerrada(Context context, int id, int idSeccion, String codigo, String texto, Map<Integer, String> respuestas, String codigoEspecifique, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, aLong(respuestas), codigoEspecifique, codigoEspecial);
	}

	/**
	 * Copia el mapa con claves Long, en el mismo orden.
	 */
	protected static Map<Long, String> aLong(Map<Integer, String> respuestas) {
		Map<Long, String> res = new LinkedHashMap<>();
		for (Map.Entry<Integer, String> e : respuestas.entrySet())
			res.put(e.getKey().longValue(), e.getValue());
		return res;
	}
}
