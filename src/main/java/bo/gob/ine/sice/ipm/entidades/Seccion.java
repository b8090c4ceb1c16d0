/*
 * Reads rows of enc_seccion, keyed by id_seccion, and returns their name.
 */
package bo.gob.ine.sice.ipm.entidades;

/**
 * Secciones de la boleta
 */
public class Seccion extends Entidad {

	public Seccion() {
		super("enc_seccion", "id_seccion");
	}

	public String get_seccion() {
		return texto("seccion");
	}
}
