package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;

import java.util.Map;

/**
 * Pregunta cerrada cuyas opciones son las filas de una variable de bucle ("fila|valor").
 */
public class CerradaBucle extends CerradaInformante {

	public CerradaBucle(Context context, int id, int idSeccion, String codigo, String texto, Map<Long, String> filas, String codigoEspecifique, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, filas, codigoEspecifique, codigoEspecial);
	}
}
