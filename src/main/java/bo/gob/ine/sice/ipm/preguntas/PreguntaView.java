package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

/**
 * Base de las vistas de pregunta: muestra el codigo y el texto de la pregunta y guarda el estado,
 * la observacion y el id de la respuesta que cada tipo completa.
 */
public abstract class PreguntaView extends LinearLayout {
	protected int id;
	protected int idSeccion;
	protected String cod;
	protected Estado estado = Estado.INSERTADO;
	protected String observacion;
	protected long idResp = -1;

	public PreguntaView(Context context, int id, int idSeccion, String cod, String pregunta) {
		super(context);
		this.id = id;
		this.idSeccion = idSeccion;
		this.cod = cod;
		setOrientation(LinearLayout.VERTICAL);
		TextView texto = new TextView(context);
		texto.setText(Html.fromHtml("<b>" + cod + ".</b> " + pregunta));
		texto.setTextSize(Parametros.fontPreg);
		addView(texto);
	}

	@Override
	public int getId() {
		return id;
	}

	public String getCod() {
		return cod;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public long getIdResp() {
		return idResp;
	}

	public void setIdResp(long idResp) {
		this.idResp = idResp;
	}

	/**
	 * Codigo de la respuesta: "-1" cuando no se dio ninguna.
	 */
	public abstract String getCodResp();

	public void setCodResp(String codResp) {
	}

	/**
	 * Texto de la respuesta que se guarda y se muestra en los resumenes.
	 */
	public abstract String getResp();

	public abstract void setResp(String resp);

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public abstract void setFocus();

	/**
	 * Texto de los estados No aplica, Se niega y No sabe; null en otro estado
	 */
	protected static String rechazo(Estado estado) {
		switch (estado) {
			case NOAPLICA:
				return "No aplica";
			case SENIEGA:
				return "Se niega";
			case NOSABE:
				return "No sabe";
			default:
				return null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
