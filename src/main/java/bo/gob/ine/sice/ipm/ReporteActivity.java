/*
 * Builds an HTML work summary for the session user. For each establishment from
 * Informador.obtenerListado, it counts the products from Informante.obtenerListado and how many
 * have apiestado equal to the CONCLUIDO name. It writes one "c de t" line per establishment and
 * adds a grand total, then shows the text in the resumen view.
 */
package bo.gob.ine.sice.ipm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.Informador;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Usuario;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.util.Map;

/**
 * Reporte del trabajo del usuario en el operativo actual: por establecimiento, los productos
 * concluidos de todos los asignados.
 */
public class ReporteActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consistencia);

		getSupportActionBar().setTitle(" Reporte");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		StringBuilder texto = new StringBuilder("<b>Usuario:</b> " + Usuario.getNombreUsuario() + "<br/><br/>");
		int concluidos = 0, total = 0;
		for (Map<String, Object> informador : new Informador().obtenerListado(Usuario.getUsuario(), "")) {
			int c = 0, t = 0;
			for (Map<String, Object> producto : new Informante().obtenerListado((Integer) informador.get("id_informador"), "")) {
				t++;
				// The comparison starts from the constant, so a null apiestado counts as not
				// concluded instead of throwing.
				if (Estado.CONCLUIDO.name().equals(producto.get("apiestado")))
					c++;
			}
			// For example, an establishment with 3 products, 2 of them concluded, adds the line
			// "name: 2 de 3".
			texto.append(informador.get("descripcion")).append(": ").append(c).append(" de ").append(t).append("<br/>");
			concluidos += c;
			total += t;
		}
		// The totals are sums over every establishment; with none listed the line reads "0 de 0
		// concluidos".
		texto.append("<br/><b>Total:</b> ").append(concluidos).append(" de ").append(total).append(" concluidos");
		TextView resumen = (TextView) findViewById(R.id.resumen);
		resumen.setTextSize(Parametros.fontResp);
		resumen.setText(Html.fromHtml(texto.toString()));
	}
}
