/*
 * Shows and answers a GPS position read once, when the view is built. The herramientas Gps reading
 * is formatted as "lat,lon", "-1" stands for no position, and setResp lets a stored position
 * replace the fresh one.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.Locale;

/**
 * Posicion GPS: se lee una vez al crear la vista y se responde como "lat,lon".
 */
public class Gps extends PreguntaView {
	protected TextView valor;
	/** "lat,lon", o "" sin posicion */
	protected String coordenadas = "";

	public Gps(Context context, int id, int idSeccion, String codigo, String texto) {
		super(context, id, idSeccion, codigo, texto);
		valor = new TextView(context);
		valor.setTextSize(Parametros.fontResp);
		valor.setTextColor(Color.BLUE);
		addView(valor);
		bo.gob.ine.sice.ipm.herramientas.Gps gps = new bo.gob.ine.sice.ipm.herramientas.Gps();
		double lat = gps.getLatitud();
		double lon = gps.getLongitud();
		float precision = gps.getPrecision();
		gps.stop();
		// A reading of exactly 0,0 counts as no position, which leaves coordenadas empty so that
		// getCodResp gives "-1".
		if (lat != 0 || lon != 0) {
			// Locale.US keeps the dot as the decimal mark, so the comma only separates the two
			// numbers: -16.5, -68.13 becomes "-16.500000,-68.130000", which setResp's pattern
			// accepts.
			coordenadas = String.format(Locale.US, "%.6f,%.6f", lat, lon);
			valor.setText(String.format(Locale.US, "%.6f, %.6f (± %.0f m)", lat, lon, precision));
		}
	}

	@Override
	public String getCodResp() {
		return coordenadas.length() > 0 ? coordenadas : "-1";
	}

	@Override
	public String getResp() {
		return coordenadas;
	}

	@Override
	public void setResp(String resp) {
		// a stored "lat,lon" replaces the new reading
		if (resp != null && resp.matches("-?[0-9.]+,-?[0-9.]+")) {
			coordenadas = resp;
			valor.setText(resp.replace(",", ", "));
		}
	}

	@Override
	public void setFocus() {
	}
}
