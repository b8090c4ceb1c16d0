package bo.gob.ine.sice.ipm.entidades;

import java.util.List;
import java.util.Map;

/**
 * Precios de los periodos anteriores de un producto
 */
public class Cotizacion {
	/**
	 * Los tres ultimos precios del producto, del mas reciente al mas antiguo; 0 donde no hay.
	 */
	public static Float[] getPrecios(Integer id) {
		Float[] res = {0f, 0f, 0f};
		List<Map<String, Object>> filas = Entidad.listado("SELECT precio FROM enc_cotizacion WHERE id = ? ORDER BY periodo DESC LIMIT 3", String.valueOf(id));
		for (int i = 0; i < filas.size(); i++)
			res[i] = ((Number) filas.get(i).get("precio")).floatValue();
		return res;
	}
}
