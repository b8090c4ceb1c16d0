package bo.gob.ine.sice.ipm.entidades;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Catalogos de las preguntas de autocompletar (tabla cat_catalogo)
 */
public class Catalogo {
	/**
	 * Entradas de un catalogo: codigo -> descripcion
	 */
	public static Map<String, String> getCatalogo(String catalogo) {
		Map<String, String> res = new LinkedHashMap<>();
		for (Map<String, Object> fila : Entidad.listado("SELECT codigo, descripcion FROM cat_catalogo WHERE catalogo = ? ORDER BY descripcion", catalogo))
			res.put((String) fila.get("codigo"), (String) fila.get("descripcion"));
		return res;
	}
}
