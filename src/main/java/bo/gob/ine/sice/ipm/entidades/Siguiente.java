/*
 * Holds a pointer to the next item: an optional informant id plus idSiguiente, fila and nivel. It
 * converts to and from a five-int array.
 */
package bo.gob.ine.sice.ipm.entidades;

public class Siguiente {
	public IdInformante idInformante;
	public int idSiguiente;
	public int fila;
	public int nivel;
	
	public Siguiente() {
		idInformante = null;
		idSiguiente = 0;
		fila = 0;
		nivel = 0;
	}
	
	public Siguiente(int idSiguiente, int fila, int nivel) {
		this.idInformante = null;
		this.idSiguiente = idSiguiente;
		this.fila = fila;
		this.nivel = nivel;
	}
	
	public Siguiente(IdInformante idInformante, int idSiguiente, int fila, int nivel) {
		this.idInformante = idInformante;
		this.idSiguiente = idSiguiente;
		this.fila = fila;
		this.nivel = nivel;
	}
	
	/**
	 * Expects at least five elements laid out as toArray writes them. A zero in slot 0 means no
	 * informant, and then slot 1 is ignored, so an informant whose id_asignacion is 0 also reads
	 * back as null.
	 */
	public Siguiente(int[] vector) {
		if(vector[0] == 0)
			idInformante = null;
		else
			idInformante = new IdInformante(vector[0], vector[1]);
		idSiguiente = vector[2];
		fila = vector[3];
		nivel = vector[4];
	}
	
	public int[] toArray() {
		// A null informant is written as zeros in the first two slots. For example, (null, 5, 2,
		// 1) becomes {0, 0, 5, 2, 1}.
		if(idInformante == null)
			return new int[]{0, 0, idSiguiente, fila, nivel};
		else
			return new int[]{idInformante.id_asignacion, idInformante.correlativo, idSiguiente, fila, nivel};
	}
}
