/*
 * Builds a closed-choice question: a vertical radio group with one button per option, an optional
 * text field for the option whose code equals codEsp, and a row of four state buttons (Resp, No
 * aplica, Se niega, No sabe). Each option value is split on "|" into a code and a label. A radio
 * button's id is its index in keys, so every getter and setter maps the checked id back through
 * keys into opciones. The state buttons and setEstado both set the inherited estado, recolor the
 * buttons and enable or disable the choices. The getters return fixed codes and labels for the
 * three non-answer states.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.Map;

public class CerradaInformante extends PreguntaView {

	/**
	 * Values have the form "code|label"; the code is compared with codEsp and the label is shown.
	 */
	protected Map<Long, String> opciones;
	/**
	 * Keys in the map's iteration order; position i belongs to the radio button whose id is i.
	 */
	protected Long[] keys;
	protected String codEsp;
	protected int buttonsActive;
	protected RadioGroup radioGroup;
	protected EditText editText;
	protected Button resp;
	protected Button noAplica;
	protected Button seNiega;
	protected Button noSabe;

	public CerradaInformante(Context context, int idPregunta, int idSeccion,
			String nroPregunta, String pregunta, Map<Long, String> opcionesLlegada,
			String codigoEspecifique, int buttonsActive_Llegada) {
		super(context, idPregunta, idSeccion, nroPregunta, pregunta);

		opciones = opcionesLlegada;
		keys = opcionesLlegada.keySet().toArray(new Long[opcionesLlegada.size()]);
		codEsp = codigoEspecifique;
		buttonsActive = buttonsActive_Llegada;
		radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.VERTICAL);
		for (int i = 0; i < keys.length; i++) {
			RadioButton rb = new RadioButton(context);
			radioGroup.addView(rb);
			// Each value must contain a "|", otherwise reading opc[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] opc = opcionesLlegada.get(keys[i]).split("\\|");
			rb.setText(opc[1]);
			rb.setTextSize(Parametros.fontResp);
			// Using the index as id lets keys[id] recover the option key without a separate
			// lookup.
			rb.setId(i);
			// Only one text field is kept: if several option codes match codEsp, a later match
			// replaces the earlier field.
			if (opc[0].equals(codigoEspecifique)) {
				editText = new EditText(context);
				editText.setSingleLine();
				editText.setTextSize(Parametros.fontResp);
			}
		}
		addView(radioGroup);
		// editText stays null when no option code equals codEsp, so the form has no free-text
		// field.
		if (editText != null) {
			addView(editText);
		}
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// One shared params object with weight 1, so the four buttons split the row width evenly.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParam.weight = 1;

		resp = new Button(context);
		resp.setText("Resp");
		resp.setLayoutParams(layoutParam);
		resp.setTextColor(Color.BLUE);
		linearLayout.addView(resp);

		noAplica = new Button(context);
		noAplica.setText("No aplica");
		noAplica.setLayoutParams(layoutParam);
		linearLayout.addView(noAplica);

		seNiega = new Button(context);
		seNiega.setText("Se niega");
		seNiega.setLayoutParams(layoutParam);
		linearLayout.addView(seNiega);

		noSabe = new Button(context);
		noSabe.setText("No sabe");
		noSabe.setLayoutParams(layoutParam);
		linearLayout.addView(noSabe);

		addView(linearLayout);

		resp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choices are re-enabled but nothing is re-checked; a choice cleared by a
				// non-answer button must be picked again.
				estado = Estado.INSERTADO;
				setEnabledRB(true);
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
			}
		});
		noAplica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.NOAPLICA;
				// Disabling also unchecks the selected option, so an earlier choice is dropped,
				// not just hidden.
				setEnabledRB(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLUE);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
			}
		});
		seNiega.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.SENIEGA;
				setEnabledRB(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLUE);
				noSabe.setTextColor(Color.BLACK);
			}
		});
		noSabe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.NOSABE;
				setEnabledRB(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLUE);
			}
		});

		// buttonsActive bits: 4 = no aplica, 2 = se niega, 1 = no sabe
		noAplica.setEnabled((buttonsActive & 4) == 4);
		// Example: buttonsActive 6 (binary 110) enables No aplica and Se niega and leaves No sabe
		// disabled.
		seNiega.setEnabled((buttonsActive & 2) == 2);
		noSabe.setEnabled((buttonsActive & 1) == 1);
	}

	/**
	 * Enables or disables every option; when disabling, it also clears the checked one so no stale
	 * answer remains.
	 */
	public void setEnabledRB(boolean enabled) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			rb.setEnabled(enabled);
			if (rb.isChecked() && !enabled) {
				rb.setChecked(false);
			}
		}
	}

	@Override
	public long getIdResp() {
		// Example: keys {5, 9} with the second option checked gives id 1 and returns 9; with
		// nothing checked the result is -1.
		return (radioGroup.getCheckedRadioButtonId() == -1) ? -1 : keys[radioGroup
				.getCheckedRadioButtonId()];
	}

	@Override
	public String getCodResp() {
		// "-1" stands for no answer; it survives when estado is a plain answer and no option is
		// checked.
		String cod = "-1";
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
				if (radioGroup.getCheckedRadioButtonId() != -1) {
					cod = opciones.get(keys[radioGroup.getCheckedRadioButtonId()]);
					cod = cod.split("\\|")[0];
					// With the specify option chosen, a blank field counts as unanswered: for
					// "4|Otro" with codEsp "4" and empty text the result is "-1".
					if (cod.equals(codEsp)) {
						if (editText.getText().toString().trim().length() == 0) {
							cod = "-1";
						}
					}
				}
				break;
		}
		return cod;
	}

	@Override
	public void setIdResp(long idResp) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			// keys holds Long and idResp is long, so the key is unboxed and compared by value, not
			// by reference.
			if (keys[rb.getId()] == idResp) {
				rb.setChecked(true);
				break;
			}
		}
	}

	@Override
	public String getResp() {
		String r = "";
		switch (estado) {
			case NOAPLICA:
				r = "No aplica";
				break;
			case SENIEGA:
				r = "Se niega";
				break;
			case NOSABE:
				r = "No sabe";
				break;
			default:
				if (radioGroup.getCheckedRadioButtonId() != -1) {
					String[] opc = opciones.get(keys[radioGroup.getCheckedRadioButtonId()]).split("\\|");
					// The specify option answers with the typed text instead of its label.
					r = opc[0].equals(codEsp) ? editText.getText().toString() : opc[1];
				}
		}

		return r;
	}

	@Override
	public void setResp(String resp) {
		// Text is restored only when the checked option is the specify one, so setIdResp must run
		// before setResp. The option's own code is compared, since getCodResp gives -1 while the
		// field is still blank.
		if (editText != null && radioGroup.getCheckedRadioButtonId() != -1
				&& opciones.get(keys[radioGroup.getCheckedRadioButtonId()]).split("\\|")[0].equals(codEsp)) {
			editText.setText(resp);
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void setEstado(Estado llegada_estado) {
		super.setEstado(llegada_estado);
		// Repeats the click listeners' effects so a restored state shows the same colors and
		// enabled choices as a tap would.
		switch (estado) {
			case NOAPLICA:
				setEnabledRB(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLUE);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
			case SENIEGA:
				setEnabledRB(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLUE);
				noSabe.setTextColor(Color.BLACK);
				break;
			case NOSABE:
				setEnabledRB(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLUE);
				break;
			default:
				setEnabledRB(true);
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
		}
	}
}
