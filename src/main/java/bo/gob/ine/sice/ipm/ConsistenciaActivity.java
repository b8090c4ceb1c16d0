/*
 * Shows a consistency summary for one form: it reads the IdBoleta int array from the launching
 * intent, builds an IdInformante from it, and puts the text that Regla.resumen returns for that id
 * into the resumen view, at the answer font size set in Parametros.
 */
package bo.gob.ine.sice.ipm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Regla;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

public class ConsistenciaActivity extends ActionBarActivity {
private IdInformante idBoleta;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consistencia);

		getSupportActionBar().setTitle(" Consistencia");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		Bundle bundle = getIntent().getExtras();
		idBoleta = new IdInformante(bundle.getIntArray("IdBoleta"));
		TextView resumen = (TextView) findViewById(R.id.resumen);
		resumen.setTextSize(Parametros.fontResp);
		Regla regla = new Regla();
		resumen.setText(regla.resumen(idBoleta));
	}

}
