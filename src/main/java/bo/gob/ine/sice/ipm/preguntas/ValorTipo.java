package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.Map;

/**
 * Un valor y su tipo (por ejemplo Kilo o Litro): el valor se escribe sobre las opciones del tipo.
 */
public class ValorTipo extends Cerrada {
	protected EditText valor;

	public ValorTipo(Context context, int id, int idSeccion, String codigo, String texto, Map<Integer, String> respuestas, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, respuestas, null, codigoEspecial);
		valor = new EditText(context);
		valor.setSingleLine();
		valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		valor.setTextSize(Parametros.fontResp);
		addView(valor, indexOfChild(radioGroup));
	}

	protected boolean respondido() {
		return rechazo(estado) == null;
	}

	@Override
	public String getCodResp() {
		// the code of the chosen type, or -1 when the value is missing
		if (respondido() && valor.getText().toString().trim().length() == 0)
			return "-1";
		return super.getCodResp();
	}

	@Override
	public String getResp() {
		return respondido() ? valor.getText().toString().trim() + " " + super.getResp() : super.getResp();
	}

	@Override
	public void setResp(String resp) {
		// The type was restored by setIdResp; the value is the leading number of the text.
		String numero = resp == null ? "" : resp.trim().split(" ")[0];
		if (numero.matches("[0-9.]+"))
			valor.setText(numero);
	}

	@Override
	public void setEnabledRB(boolean enabled) {
		super.setEnabledRB(enabled);
		valor.setEnabled(enabled);
	}
}
