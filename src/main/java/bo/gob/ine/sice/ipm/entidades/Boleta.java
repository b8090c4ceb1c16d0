package bo.gob.ine.sice.ipm.entidades;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Boletas (operativos); la actual se guarda con la sesion.
 */
public class Boleta {

	/**
	 * Boleta actual; sin elegir, la primera descargada
	 */
	public static int getBoleta() {
		int boleta = Usuario.sesion().getInt("id_boleta", 0);
		return boleta > 0 ? boleta : Entidad.numero("SELECT MIN(id_boleta) FROM enc_boleta");
	}

	public static void setBoleta(int idBoleta) {
		Usuario.sesion().edit().putInt("id_boleta", idBoleta).apply();
	}

	public static Map<Integer, String> getBoletas() {
		Map<Integer, String> res = new LinkedHashMap<>();
		for (Map<String, Object> fila : Entidad.listado("SELECT id_boleta, boleta FROM enc_boleta ORDER BY id_boleta"))
			res.put((Integer) fila.get("id_boleta"), (String) fila.get("boleta"));
		return res;
	}
}
