/*
 * Open-text survey question view: a single-line text field above a row of four buttons, one to
 * answer and three for not applicable, refused and don't know. The buttons and setEstado move the
 * inherited estado, enable or disable the field and color the chosen button blue. getCodResp and
 * getResp then turn estado and the text into a code and a display value. The buttonsActive bitmask
 * decides which of the three special buttons can be pressed.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

public class Abierta extends PreguntaView {
	protected EditText valor;
	/**
	 * Resp marks a normal answer. The other three mark the special states and stay disabled unless
	 * their bit in buttonsActive is set.
	 */
	protected Button resp, noAplica, seNiega, noSabe;
	protected int buttonsActive;
	
	public Abierta(Context context, int idPregunta, int idSeccion, String nroPregunta, String pregunta, int maxLength, int buttonsActive) {
		super(context, idPregunta, idSeccion, nroPregunta, pregunta);
		
		this.buttonsActive = buttonsActive;

		valor = new EditText(context);
		valor.setSingleLine();
		// A maxLength of 0 or less leaves the field without a length limit.
		if(maxLength > 0){
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(maxLength);
			valor.setFilters(fArray);
		}
        valor.setTextSize(Parametros.fontResp);
		addView(valor);
		
		LinearLayout botones = new LinearLayout(context);
		botones.setOrientation(LinearLayout.HORIZONTAL);
		botones.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// One params object with weight 1 is shared by the four buttons, so they split the row
		// width equally.
		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parametros.weight = 1;
		
		resp = new Button(context);
		resp.setText("Resp");
		resp.setLayoutParams(parametros);
		resp.setTextColor(Color.BLUE);
		botones.addView(resp);
		
		noAplica = new Button(context);
		noAplica.setText("No aplica");
		noAplica.setLayoutParams(parametros);
		botones.addView(noAplica);
		
		seNiega = new Button(context);
		seNiega.setText("Se niega");
		seNiega.setLayoutParams(parametros);
		botones.addView(seNiega);
		
		noSabe = new Button(context);
		noSabe.setText("No sabe");
		noSabe.setLayoutParams(parametros);
		botones.addView(noSabe);
		
		addView(botones);
		
		resp.setOnClickListener(new OnClickListener() {            
        	public void onClick(View v) {
        		estado = Estado.INSERTADO;
    			valor.setEnabled(true);
    			// The field may still hold a special-state label written by another button;
    			// clearing it keeps that label from being taken as the typed answer.
    			if(valor.getText().toString().equals("No aplica") || valor.getText().toString().equals("Se niega") || valor.getText().toString().equals("No sabe"))
    				valor.setText("");
        		resp.setTextColor(Color.BLUE);
        		noAplica.setTextColor(Color.BLACK);
        		seNiega.setTextColor(Color.BLACK);
        		noSabe.setTextColor(Color.BLACK);
            }
        });

		noAplica.setOnClickListener(new OnClickListener() {            
        	public void onClick(View v) {
        		estado = Estado.NOAPLICA;
    			valor.setEnabled(false);
    			// The label is written into the field so the choice is visible; getResp returns
    			// the same text for this state.
    			valor.setText("No aplica");
        		resp.setTextColor(Color.BLACK);
        		noAplica.setTextColor(Color.BLUE);
        		seNiega.setTextColor(Color.BLACK);
        		noSabe.setTextColor(Color.BLACK);
            }
        });

		seNiega.setOnClickListener(new OnClickListener() {            
        	public void onClick(View v) {
        		estado = Estado.SENIEGA;
    			valor.setEnabled(false);
    			valor.setText("Se niega");
        		resp.setTextColor(Color.BLACK);
        		noAplica.setTextColor(Color.BLACK);
        		seNiega.setTextColor(Color.BLUE);
        		noSabe.setTextColor(Color.BLACK);
            }
        });

		noSabe.setOnClickListener(new OnClickListener() {            
        	public void onClick(View v) {
        		estado = Estado.NOSABE;
    			valor.setEnabled(false);
    			valor.setText("No sabe");
        		resp.setTextColor(Color.BLACK);
        		noAplica.setTextColor(Color.BLACK);
        		seNiega.setTextColor(Color.BLACK);
        		noSabe.setTextColor(Color.BLUE);
            }
        });
		
		// Bit 4 enables No aplica, 2 enables Se niega and 1 enables No sabe. For example, 6
		// enables the first two and leaves No sabe disabled. Resp is always enabled.
		noAplica.setEnabled((buttonsActive & 4) == 4);
		seNiega.setEnabled((buttonsActive & 2) == 2);
		noSabe.setEnabled((buttonsActive & 1) == 1);
		
		valor.requestFocus();
	}
	
	@Override
	public String getCodResp()
	{
		String cod;

		switch(estado){
			case NOAPLICA:
				// Special states map to 997, 998 and 999 regardless of what the field holds.
				cod = "997";
				break;
			case SENIEGA:
				cod = "998";
				break;
			case NOSABE:
				cod = "999";
				break;
			default:
				// A typed answer is coded by the length of its trimmed text, so "  sí " gives "2".
				// An empty or blank field gives "-1".
				cod = valor.getText().toString().trim().length()>0 ? String.valueOf(valor.getText().toString().trim().length()) : "-1";
				break;
		}
		
		return cod;
	}
	
	@Override
	public String getResp()
	{
		String cod;

		switch(estado){
			case NOAPLICA:
				cod = "No aplica";
				break;
			case SENIEGA:
				cod = "Se niega";
				break;
			case NOSABE:
				cod = "No sabe";
				break;
			default:
				// Returns the untrimmed text, unlike the trimmed length used by getCodResp.
				cod = valor.getText().toString();
				break;
		}
		return cod;
	}

	@Override
	public void setResp(String resp) {
		// Only the text changes; estado and the button colors stay as they are, so restoring a
		// special state also needs setEstado.
		valor.setText(resp);
	}

	@Override
	public void setFocus() {
		valor.requestFocus();
	}
	
	@Override
	public void setEstado(Estado estado) {
		// The switch reads this.estado after the base call and updates the field and colors to
		// match. Unlike the buttons, it does not write the label text into the field.
		super.setEstado(estado);
		
		switch(this.estado){
			case NOAPLICA:
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLUE);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
			case SENIEGA:
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLUE);
				noSabe.setTextColor(Color.BLACK);
				break;
			case NOSABE:
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLUE);
				break;
			// Any other state, including INSERTADO, re-enables the field and highlights Resp.
			default:
				valor.setEnabled(true);
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
		}
	}
}
