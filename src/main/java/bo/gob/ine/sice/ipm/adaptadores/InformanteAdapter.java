/*
 * Reuses MainAdapter's rows and tap handling, but the row text shows code, description and state.
 * Rows with id_nivel 2 get Subir and Bajar buttons. These send the row position to the activity's
 * AdapterMove onLeft and onRight.
 */
package bo.gob.ine.sice.ipm.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * Filas de informantes (codigo, descripcion y estado); las de nivel 2 tienen botones para subir y
 * bajar al miembro
 */
public class InformanteAdapter extends MainAdapter {

	public InformanteAdapter(Activity activity, ArrayList<Map<String, Object>> valores) {
		super(activity, valores);
	}

	@Override
	protected String texto(Map<String, Object> fila) {
		return "<b>" + fila.get("codigo") + " - " + fila.get("descripcion") + "</b><br/>" + fila.get("apiestado");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout fila = (LinearLayout) super.getView(position, convertView, parent);
		// Integer.valueOf(2).equals tolerates a null id_nivel; listado stores SQLite integers as
		// Integer, so only an integer 2 matches.
		if (Integer.valueOf(2).equals(valores.get(position).get("id_nivel"))) {
			Button subir = new Button(activity);
			subir.setText("Subir");
			// The hosting activity must implement AdapterMove, or the button tap throws
			// ClassCastException.
			subir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AdapterMove) activity).onLeft(position);
				}
			});
			fila.addView(subir);
			Button bajar = new Button(activity);
			bajar.setText("Bajar");
			bajar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AdapterMove) activity).onRight(position);
				}
			});
			fila.addView(bajar);
		}
		return fila;
	}
}
