package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import bo.gob.ine.sice.ipm.entidades.Catalogo;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Texto que se completa con las descripciones de un catalogo; el codigo es el de la descripcion
 * escrita.
 */
public class Autocompletar extends Abierta {
	/** codigo -> descripcion */
	protected Map<String, String> entradas;
	protected ArrayAdapter<String> adapter;

	public Autocompletar(Context context, int id, int idSeccion, String codigo, String texto, String catalogo, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, 0, codigoEspecial);
		entradas = Catalogo.getCatalogo(catalogo);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(entradas.values()));
		AutoCompleteTextView auto = new AutoCompleteTextView(context);
		auto.setSingleLine();
		auto.setTextSize(Parametros.fontResp);
		auto.setThreshold(1);
		auto.setAdapter(adapter);
		// Abierta's buttons read valor when clicked, so they use the new view
		int pos = indexOfChild(valor);
		removeView(valor);
		valor = auto;
		addView(valor, pos);
		valor.requestFocus();
	}

	@Override
	public String getCodResp() {
		if (rechazo(estado) != null)
			return super.getCodResp();
		String texto = valor.getText().toString().trim();
		for (Map.Entry<String, String> e : entradas.entrySet())
			if (e.getValue().equals(texto))
				return e.getKey();
		return "-1";
	}

	@Override
	public void setCodResp(String codigo) {
		String descripcion = entradas.get(codigo);
		if (descripcion != null) {
			// without the adapter no dropdown opens (setText(text, false) needs API 17)
			AutoCompleteTextView auto = (AutoCompleteTextView) valor;
			auto.setAdapter(null);
			auto.setText(descripcion);
			auto.setAdapter(adapter);
		}
	}
}
