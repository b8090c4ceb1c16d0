package bo.gob.ine.sice.ipm.entidades;

/**
 * Llave de un informante: asignacion y correlativo
 */
public class IdInformante {
	public int id_asignacion;
	public int correlativo;

	public IdInformante(int id_asignacion, int correlativo) {
		this.id_asignacion = id_asignacion;
		this.correlativo = correlativo;
	}

	public IdInformante(int[] vector) {
		this(vector[0], vector[1]);
	}

	public int[] toArray() {
		return new int[]{id_asignacion, correlativo};
	}

	/**
	 * Valores de la llave para los ? de una consulta: id_asignacion y correlativo
	 */
	public String[] llave() {
		return new String[]{String.valueOf(id_asignacion), String.valueOf(correlativo)};
	}

	public String where() {
		return "id_asignacion = " + id_asignacion + " AND correlativo = " + correlativo;
	}
}
