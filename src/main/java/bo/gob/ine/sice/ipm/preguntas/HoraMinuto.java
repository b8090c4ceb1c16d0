package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import bo.gob.ine.sice.ipm.entidades.Estado;

import java.util.Locale;

/**
 * Hora y minuto en un TimePicker de 24 horas en lugar del selector de Fecha. getCodResp da
 * hora*60 + minuto y getResp "hh:mm".
 */
public class HoraMinuto extends Fecha {
	protected TimePicker hora;

	public HoraMinuto(Context context, int id, int idSeccion, String codigo, String texto, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, codigoEspecial);
		hora = new TimePicker(context);
		hora.setIs24HourView(true);
		addView(hora, indexOfChild(valor));
		valor.setVisibility(View.GONE);
		// Fecha's buttons only enable the hidden DatePicker: they go through setEstado instead
		Button[] botones = {resp, noAplica, seNiega, noSabe};
		final Estado[] estados = {Estado.INSERTADO, Estado.NOAPLICA, Estado.SENIEGA, Estado.NOSABE};
		for (int i = 0; i < 4; i++) {
			final Estado e = estados[i];
			botones[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEstado(e);
				}
			});
		}
	}

	@Override
	public String getCodResp() {
		if (rechazo(estado) != null)
			return super.getCodResp();
		hora.clearFocus();
		return String.valueOf(hora.getCurrentHour() * 60 + hora.getCurrentMinute());
	}

	@Override
	public String getResp() {
		String r = rechazo(estado);
		if (r != null)
			return r;
		hora.clearFocus();
		return String.format(Locale.US, "%02d:%02d", hora.getCurrentHour(), hora.getCurrentMinute());
	}

	@Override
	public void setResp(String resp) {
		// "hh:mm"; other forms are ignored
		String[] partes = resp.split(":");
		if (partes.length == 2) {
			hora.setCurrentHour(Integer.parseInt(partes[0]));
			hora.setCurrentMinute(Integer.parseInt(partes[1]));
		}
	}

	@Override
	public void setFocus() {
		hora.requestFocus();
	}

	@Override
	public void setEstado(Estado estado) {
		super.setEstado(estado);
		hora.setEnabled(rechazo(this.estado) == null);
	}
}
