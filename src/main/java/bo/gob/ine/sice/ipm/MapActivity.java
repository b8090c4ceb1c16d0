package bo.gob.ine.sice.ipm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

/**
 * Sustituto del mapa: el visor de mapas no se reconstruye; esta vista simple muestra la direccion y
 * el punto (latitud, longitud) del establecimiento.
 */
public class MapActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consistencia);

		getSupportActionBar().setTitle(" Mapa");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		Bundle bundle = getIntent().getExtras();
		double[] punto = bundle.getDoubleArray("json");
		TextView resumen = (TextView) findViewById(R.id.resumen);
		resumen.setTextSize(Parametros.fontResp);
		resumen.setText(Html.fromHtml("<b>Dirección:</b> " + bundle.getString("direccion")
				+ "<br/><b>Latitud:</b> " + punto[0] + "<br/><b>Longitud:</b> " + punto[1]));
	}
}
