package bo.gob.ine.sice.ipm.herramientas;

import android.os.AsyncTask;

import java.net.URLEncoder;

/**
 * Pantallas que envian fotografias: la respuesta del servidor llega a result
 */
public class ActionBarActivitySendMessage extends ActionBarActivityDownload {

	/**
	 * Envia el par de fotografias (en base64) del informante id
	 */
	public void send(String url, String id, String img1, String img2) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... p) {
				try {
					String formulario = "id=" + URLEncoder.encode(p[1], "UTF-8") + "&imagen1=" + URLEncoder.encode(p[2], "UTF-8")
							+ "&imagen2=" + URLEncoder.encode(p[3], "UTF-8");
					return new String(pedir(p[0], "application/x-www-form-urlencoded", formulario.getBytes("UTF-8")), "UTF-8");
				} catch (Exception e) {
					return "No se pudo enviar: " + e.getMessage();
				}
			}

			@Override
			protected void onPostExecute(String respuesta) {
				result(respuesta);
			}
		}.execute(url, id, img1, img2);
	}

	/**
	 * Respuesta del servidor a send
	 */
	public void result(String value) {
	}
}
