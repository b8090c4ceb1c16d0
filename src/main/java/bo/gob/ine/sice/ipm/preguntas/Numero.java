/*
 * Whole-number question that keeps everything from Decimal and only swaps the input type, so the
 * keyboard offers no decimal point.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.text.InputType;

/**
 * Numero entero: como Decimal pero sin punto decimal.
 */
public class Numero extends Decimal {

	public Numero(Context context, int id, int idSeccion, String codigo, String texto, int longitud, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, longitud, codigoEspecial);
		valor.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
}
