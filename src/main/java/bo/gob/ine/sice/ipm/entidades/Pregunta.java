package bo.gob.ine.sice.ipm.entidades;

/**
 * Preguntas de la boleta; el orden del cuestionario es el de id_pregunta.
 */
public class Pregunta extends Entidad {

	public Pregunta() {
		super("enc_pregunta", "id_pregunta");
	}

	/**
	 * Pregunta en la que el informante padre retoma para concluir: la primera de nivel 1 despues
	 * de las de nivel 2 en la boleta actual.
	 */
	public static int cierre() {
		String boleta = String.valueOf(Boleta.getBoleta());
		return numero("SELECT MIN(id_pregunta) FROM enc_pregunta WHERE id_boleta = ? AND id_nivel = 1 AND id_pregunta > "
				+ "(SELECT MAX(id_pregunta) FROM enc_pregunta WHERE id_boleta = ? AND id_nivel = 2)", boleta, boleta);
	}

	/**
	 * Pasa las formulas a RPN (rpn_formula)
	 */
	public void updateRegla() {
		actualizarRpn("id_pregunta", "formula", "rpn_formula");
	}

	public int get_id_pregunta() {
		return entero("id_pregunta");
	}

	public int get_id_seccion() {
		return valorEntero("id_seccion");
	}

	public Integer get_id_nivel() {
		return entero("id_nivel");
	}

	public String get_codigo_pregunta() {
		return texto("codigo_pregunta");
	}

	public String get_pregunta() {
		return texto("pregunta");
	}

	public TipoPregunta get_id_tipo() {
		return TipoPregunta.valueOf(texto("id_tipo"));
	}

	public String get_instruccion() {
		return texto("instruccion");
	}

	public String get_variable() {
		return texto("variable");
	}

	public String get_variable_bucle() {
		return texto("variable_bucle");
	}

	public int get_longitud() {
		return valorEntero("longitud");
	}

	public int get_minimo() {
		return valorEntero("minimo");
	}

	public int get_maximo() {
		return valorEntero("maximo");
	}

	public String get_codigo_especifique() {
		return texto("codigo_especifique");
	}

	public int get_codigo_especial() {
		return valorEntero("codigo_especial");
	}

	public int get_mostrar_ventana() {
		return valorEntero("mostrar_ventana");
	}

	public String get_catalogo() {
		return texto("catalogo");
	}

	public String get_rpn_formula() {
		return texto("rpn_formula");
	}
}
