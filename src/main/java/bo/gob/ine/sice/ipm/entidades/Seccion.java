package bo.gob.ine.sice.ipm.entidades;

/**
 * Secciones de la boleta
 */
public class Seccion extends Entidad {

	public Seccion() {
		super("enc_seccion", "id_seccion");
	}

	public boolean abrir(int idSeccion) {
		return consultar("id_seccion = ?", null, String.valueOf(idSeccion));
	}

	public String get_seccion() {
		return texto("seccion");
	}
}
