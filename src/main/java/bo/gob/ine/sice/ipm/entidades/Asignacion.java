package bo.gob.ine.sice.ipm.entidades;

/**
 * Asignacion de un establecimiento (informador) a un usuario en una boleta y periodo
 */
public class Asignacion extends Entidad {

	public Asignacion() {
		super("enc_asignacion", "id_asignacion");
	}

	public int get_id_informador() {
		return entero("id_informador");
	}

	public static int get_informador(int idAsignacion) {
		return numero("SELECT id_informador FROM enc_asignacion WHERE id_asignacion = ?", String.valueOf(idAsignacion));
	}

	/**
	 * Asignacion del usuario en el establecimiento, en la boleta actual; null si no tiene
	 */
	public static Integer get_asignacion(int idInformador, int idUsuario) {
		String id = valor("SELECT id_asignacion FROM enc_asignacion WHERE id_informador = ? AND id_usuario = ? AND id_boleta = ?",
				String.valueOf(idInformador), String.valueOf(idUsuario), String.valueOf(Boleta.getBoleta()));
		return id == null ? null : Integer.valueOf(id);
	}
}
