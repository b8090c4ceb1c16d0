package bo.gob.ine.sice.ipm.adaptadores;

/**
 * Pantallas con listas: toque y toque largo de una fila
 */
public interface AdapterEvents {
	void onItemClick(int mPosition);

	void onLongItemClick(int mPosition);
}
