/*
 * Shows a list of row maps, using each row's position as its id. getView builds a new row on every
 * call, fills it with HTML from texto(), which subclasses override, and sends taps and long taps
 * to the activity through AdapterEvents with the row position. The activity must implement that
 * interface.
 */
package bo.gob.ine.sice.ipm.adaptadores;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Filas de establecimientos (nombre y direccion); el toque y el toque largo llaman a la actividad
 */
public class MainAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * The caller's list is kept by reference, so changes to it appear after the adapter is
	 * notified.
	 */
	protected ArrayList<Map<String, Object>> valores;

	public MainAdapter(Activity activity, ArrayList<Map<String, Object>> valores) {
		this.activity = activity;
		this.valores = valores;
	}

	@Override
	public int getCount() {
		return valores.size();
	}

	@Override
	public Object getItem(int position) {
		return valores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected String texto(Map<String, Object> fila) {
		return "<b>" + fila.get("descripcion") + "</b><br/>" + fila.get("direccion");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row on every call ignores convertView, so subclasses can append views without
		// finding buttons left from an earlier row.
		LinearLayout fila = new LinearLayout(activity);
		TextView texto = new TextView(activity);
		texto.setText(Html.fromHtml(texto(valores.get(position))));
		texto.setTextSize(Parametros.fontList);
		texto.setPadding(16, 16, 16, 16);
		// Width 0 with weight 1 lets the text take the free space and leaves room for the views
		// InformanteAdapter appends.
		fila.addView(texto, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		fila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AdapterEvents) activity).onItemClick(position);
			}
		});
		fila.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((AdapterEvents) activity).onLongItemClick(position);
				// Returning true consumes the long press, so the plain tap listener does not also
				// fire.
				return true;
			}
		});
		return fila;
	}
}
