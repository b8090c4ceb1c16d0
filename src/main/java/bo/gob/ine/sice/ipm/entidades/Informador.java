package bo.gob.ine.sice.ipm.entidades;

import java.util.ArrayList;
import java.util.Map;

/**
 * Establecimientos (informadores)
 */
public class Informador {
	/**
	 * Establecimientos asignados al usuario en la boleta actual; where agrega condiciones sobre el
	 * alias i.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idUsuario, String where) {
		return Entidad.listado("SELECT i.id_informador, i.descripcion, i.direccion, i.json FROM enc_informador i\n"
				+ "WHERE i.id_informador IN (SELECT id_informador FROM enc_asignacion WHERE id_usuario = ? AND id_boleta = ?)\n"
				+ where + "ORDER BY i.descripcion", String.valueOf(idUsuario), String.valueOf(Boleta.getBoleta()));
	}
}
