/*
 * Holds the four-int key of one survey answer (informant, question and row) and turns it into an
 * int array, an informant key or an SQL condition.
 */
package bo.gob.ine.sice.ipm.entidades;

/**
 * Llave de una respuesta: informante, pregunta y fila
 */
public class IdEncuesta {
	public int id_asignacion;
	public int correlativo;
	public int id_pregunta;
	public int fila;

	public IdEncuesta(int id_asignacion, int correlativo, int id_pregunta, int fila) {
		this.id_asignacion = id_asignacion;
		this.correlativo = correlativo;
		this.id_pregunta = id_pregunta;
		this.fila = fila;
	}

	/**
	 * The vector needs at least four elements, in the same order toArray returns them; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public IdEncuesta(int[] vector) {
		this(vector[0], vector[1], vector[2], vector[3]);
	}

	public IdInformante getIdInformante() {
		return new IdInformante(id_asignacion, correlativo);
	}

	public void setIdInformante(IdInformante idInformante) {
		id_asignacion = idInformante.id_asignacion;
		correlativo = idInformante.correlativo;
	}

	public int[] toArray() {
		return new int[]{id_asignacion, correlativo, id_pregunta, fila};
	}

	/**
	 * Extends the informant condition; for example (5, 2, 40, 1) gives "id_asignacion = 5 AND
	 * correlativo = 2 AND id_pregunta = 40 AND fila = 1".
	 */
	public String where() {
		return getIdInformante().where() + " AND id_pregunta = " + id_pregunta + " AND fila = " + fila;
	}
}
