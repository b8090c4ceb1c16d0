/*
 * Decimal-number variant of Abierta: it limits the inherited valor field to numeric input with a
 * decimal point and returns the trimmed text as the code, with "997", "998" or "999" for the
 * non-answer states and "-1" when blank.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.text.InputType;

public class Decimal extends Abierta {
	
	public Decimal(Context context, int idPregunta, int idSeccion, String nroPregunta, String pregunta, int largo, int buttonsActive) {
		super(context, idPregunta, idSeccion, nroPregunta, pregunta, largo, buttonsActive);
		valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	
	@Override
	public String getCodResp() {
		String cod;
		switch (estado) {
		case NOAPLICA:
			cod = "997";
			break;
		case SENIEGA:
			cod = "998";
			break;
		case NOSABE:
			cod = "999";
			break;
		default:
			cod = valor.getText().toString().trim();
			if (cod.length() <= 0) {
				cod = "-1";
			}
			break;
		}
		return cod;
	}
}
