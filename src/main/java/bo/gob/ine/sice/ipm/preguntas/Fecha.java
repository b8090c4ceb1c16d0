/*
 * Date question built from a spinner-style DatePicker and four state buttons that set the
 * inherited estado and enable or disable the picker. getCodResp encodes the chosen date as an
 * approximate day count, with "997" to "999" for the non-answer states. getResp formats the date
 * as "dd-MM-yyyy", and setResp parses that same format back into the picker, so the two
 * round-trip. setEstado repeats the buttons' effects when a saved state is restored.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ipm.entidades.Estado;

public class Fecha extends PreguntaView {

	/**
	 * Days before each month in a non-leap year, indexed by the picker's zero-based month.
	 */
	protected int[] diasAcumulados = {0,31,59,90,120,151,181,212,243,273,304,334};
	protected int buttonsActive;
	DatePicker valor;
	protected Button resp;
	protected Button noAplica;
	protected Button seNiega;
	protected Button noSabe;

	public Fecha(Context context, int idPregunta, int idSeccion,
			String nroPregunta, String pregunta, int buttonsActive_Llegada) {
		super(context, idPregunta, idSeccion, nroPregunta, pregunta);

		buttonsActive = buttonsActive_Llegada;

		valor = new DatePicker(context);
		// Hides the calendar so only the spinners are shown.
		valor.setCalendarViewShown(false);
		addView(valor);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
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
				estado = Estado.INSERTADO;
				valor.setEnabled(true);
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
				valor.setEnabled(false);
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
				valor.setEnabled(false);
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
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLUE);
			}
		});

		// buttonsActive bits: 4 = no aplica, 2 = se niega, 1 = no sabe
		noAplica.setEnabled((buttonsActive & 4) == 4);
		seNiega.setEnabled((buttonsActive & 2) == 2);
		noSabe.setEnabled((buttonsActive & 1) == 1);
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
			// Clearing focus commits a value typed into a spinner field before the date is read.
			valor.clearFocus();
			// approximate day count of the selected date
			int dias = (valor.getYear() * 365) + valor.getYear()/4;
			dias += diasAcumulados[valor.getMonth()];
			// Example: 15 March 2020 gives 2020*365 + 505 = 737805, plus 59 for March is 737864,
			// plus 15 gives "737879"; the int addition runs before the string concatenation.
			cod = dias + valor.getDayOfMonth() + "";
			break;
		}
		return cod;
	}
	
	@Override
	public String getResp() {
		valor.clearFocus();
		int dia = valor.getDayOfMonth();
		// The picker's months are zero-based, so 1 is added for display.
		int mes = valor.getMonth()+1;
		int anio = valor.getYear();
		String date = "";
		// Day and month are padded to two digits: 5 March 2021 becomes "05-03-2021".
		if(dia < 10)
			date = "0"+dia+"-";
		else
			date = dia+"-";
		
		if(mes < 10)
			date += "0"+mes+"-";
		else
			date += mes+"-";
		
		date += anio;
		return date;
	}
	
	@Override
	public void setResp(String resp) {
		// Only "dd-MM-yyyy" with three parts is applied; other shapes are ignored, and a
		// non-numeric part throws NumberFormatException.
		String []date = resp.split("-");
		if(date.length == 3)
			valor.init(Integer.parseInt(date[2]), Integer.parseInt(date[1])-1, Integer.parseInt(date[0]), null);
	}

	@Override
	public void setFocus() {
		valor.requestFocus();
	}
	
	@Override
	public void setEstado(Estado llegada_estado) {
		super.setEstado(llegada_estado);
		// Keeps the picker and button colors in step with a restored estado.
		switch (estado) {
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
