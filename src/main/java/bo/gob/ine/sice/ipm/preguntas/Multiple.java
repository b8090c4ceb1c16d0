package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seleccion multiple: una casilla por opcion ("codigo|etiqueta") en lugar del grupo de radio, que
 * queda vacio. Responde los codigos y etiquetas marcados en el orden en que se marcaron.
 */
public class Multiple extends CerradaInformante {
	protected Map<String, CheckBox> casillas = new LinkedHashMap<>(); // por codigo, en el orden de las opciones
	protected List<String> marcados = new ArrayList<>(); // en el orden en que se marcaron

	public Multiple(Context context, int id, int idSeccion, String codigo, String texto, Map<Integer, String> respuestas, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, new LinkedHashMap<Long, String>(), null, codigoEspecial);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String opcion : respuestas.values()) {
			final String[] opc = opcion.split("\\|");
			CheckBox cb = new CheckBox(context);
			cb.setText(opc[1]);
			cb.setTextSize(Parametros.fontResp);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton boton, boolean marcado) {
					marcar(boton, opc[0], marcado);
				}
			});
			casillas.put(opc[0], cb);
			layout.addView(cb);
		}
		addView(layout, indexOfChild(radioGroup));
	}

	protected void marcar(CompoundButton boton, String codigo, boolean marcado) {
		marcados.remove(codigo);
		if (marcado)
			marcados.add(codigo);
	}

	/**
	 * Etiquetas de los codigos dados, separadas por ", ".
	 */
	protected String etiquetas(List<String> codigos) {
		List<String> res = new ArrayList<>();
		for (String c : codigos)
			res.add(etiqueta(c));
		return TextUtils.join(", ", res);
	}

	protected String etiqueta(String codigo) {
		return casillas.get(codigo).getText().toString();
	}

	@Override
	public void setEnabledRB(boolean enabled) {
		super.setEnabledRB(enabled);
		for (CheckBox cb : casillas.values()) {
			cb.setEnabled(enabled);
			if (!enabled)
				cb.setChecked(false);
		}
	}

	@Override
	public String getCodResp() {
		// The radio group is empty, so super gives the refusal codes or -1.
		String cod = super.getCodResp();
		if (cod.equals("-1") && !marcados.isEmpty())
			cod = TextUtils.join(",", marcados);
		return cod;
	}

	@Override
	public String getResp() {
		// super gives the refusal text, or "" when answered
		String r = super.getResp();
		return r.length() == 0 ? etiquetas(marcados) : r;
	}

	@Override
	public void setCodResp(String codResp) {
		// in the given order, so the stored order is kept
		for (String c : codResp.split(",")) {
			CheckBox cb = casillas.get(c.trim());
			if (cb != null)
				cb.setChecked(true);
		}
	}
}
