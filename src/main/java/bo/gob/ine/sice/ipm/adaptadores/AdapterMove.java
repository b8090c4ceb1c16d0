package bo.gob.ine.sice.ipm.adaptadores;

/**
 * Listas de miembros: subir (onLeft) o bajar (onRight) una fila
 */
public interface AdapterMove {
	void onLeft(int mPosition);

	void onRight(int mPosition);
}
