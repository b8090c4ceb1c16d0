package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;

import java.util.Locale;

/**
 * Mes y anio con el selector de Fecha (el dia no se usa). getCodResp da anio*12 + mes y getResp
 * "mm-yyyy".
 */
public class MesAnio extends Fecha {

	public MesAnio(Context context, int id, int idSeccion, String codigo, String texto, int codigoEspecial) {
		super(context, id, idSeccion, codigo, texto, codigoEspecial);
	}

	@Override
	public String getCodResp() {
		if (rechazo(estado) != null)
			return super.getCodResp();
		valor.clearFocus();
		return String.valueOf(valor.getYear() * 12 + valor.getMonth() + 1);
	}

	@Override
	public String getResp() {
		String r = rechazo(estado);
		if (r != null)
			return r;
		valor.clearFocus();
		return String.format(Locale.US, "%02d-%d", valor.getMonth() + 1, valor.getYear());
	}

	@Override
	public void setResp(String resp) {
		// "mm-yyyy"; other forms are ignored
		String[] fecha = resp.split("-");
		if (fecha.length == 2)
			valor.init(Integer.parseInt(fecha[1]), Integer.parseInt(fecha[0]) - 1, 1, null);
	}
}
