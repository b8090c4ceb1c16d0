package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

/**
 * Precio de un producto: muestra el ultimo estado del producto sobre el valor y guarda la formula
 * (rpn) con la que la actividad lo compara.
 */
public class Precio extends Decimal {
	protected String rpn;

	public Precio(Context context, int id, int idSeccion, String codigo, String texto, String ultimoEstado, int longitud, int codigoEspecial, String rpn) {
		super(context, id, idSeccion, codigo, texto, longitud, codigoEspecial);
		this.rpn = rpn;
		if (ultimoEstado != null) {
			TextView estadoAnterior = new TextView(context);
			estadoAnterior.setText("Último estado: " + ultimoEstado);
			estadoAnterior.setTextSize(Parametros.fontResp);
			addView(estadoAnterior, indexOfChild(valor));
		}
	}

	public String getRpn() {
		return rpn;
	}
}
