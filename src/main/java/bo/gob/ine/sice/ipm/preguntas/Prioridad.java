package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.Map;

/**
 * Opciones en orden de prioridad: como Multiple, con a lo mas longitud casillas marcadas (si es
 * mayor a 0) y un texto para la opcion codigoEspecifique.
 */
public class Prioridad extends Multiple {
	protected int longitud;

	public Prioridad(Context context, int id, int idSeccion, String codigo, String texto, Map<Integer, String> respuestas, String codigoEspecifique, int longitud, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, respuestas, codigoEspecial);
		this.longitud = longitud;
		codEsp = codigoEspecifique;
		if (codEsp != null && casillas.containsKey(codEsp)) {
			editText = new EditText(context);
			editText.setSingleLine();
			editText.setTextSize(Parametros.fontResp);
			addView(editText, indexOfChild(radioGroup) + 1);
		}
	}

	@Override
	protected void marcar(CompoundButton boton, String codigo, boolean marcado) {
		// a check beyond the limit is undone
		if (marcado && longitud > 0 && marcados.size() >= longitud && !marcados.contains(codigo)) {
			boton.setChecked(false);
			return;
		}
		super.marcar(boton, codigo, marcado);
	}

	@Override
	protected String etiqueta(String codigo) {
		return editText != null && codigo.equals(codEsp) ? editText.getText().toString() : super.etiqueta(codigo);
	}

	@Override
	public String getCodResp() {
		if (editText != null && marcados.contains(codEsp) && editText.getText().toString().trim().length() == 0)
			return "-1";
		return super.getCodResp();
	}

	@Override
	public void setResp(String resp) {
		// resp has the labels joined with ", " and the typed text in the place of the specify option
		int i = editText == null || resp == null ? -1 : marcados.indexOf(codEsp);
		if (i < 0)
			return;
		int n = marcados.size();
		String antes = i > 0 ? etiquetas(marcados.subList(0, i)) + ", " : "";
		String despues = i + 1 < n ? ", " + etiquetas(marcados.subList(i + 1, n)) : "";
		if (resp.startsWith(antes) && resp.endsWith(despues) && resp.length() >= antes.length() + despues.length())
			editText.setText(resp.substring(antes.length(), resp.length() - despues.length()));
	}
}
