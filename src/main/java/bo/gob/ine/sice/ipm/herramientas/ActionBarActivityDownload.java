package bo.gob.ine.sice.ipm.herramientas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;

import bo.gob.ine.sice.ipm.entidades.DataBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Pantallas que descargan y envian archivos al servidor mientras muestran un mensaje de espera.
 * Al terminar bien una tarea se llama a successMethod por su nombre; un error se muestra.
 */
public class ActionBarActivityDownload extends ActionBarActivityMessage {
	protected String successMethod;
	protected String dirBak = Environment.getExternalStorageDirectory() + "/ine/backup/";
	private ProgressDialog progress;

	/**
	 * Muestra el mensaje de espera
	 */
	public void startProgress() {
		progress = ProgressDialog.show(this, "INE", "Espere por favor...", true);
	}

	protected void stopProgress() {
		if (progress != null)
			progress.dismiss();
		progress = null;
	}

	/**
	 * Fin de una tarea: sin error llama a successMethod, si no muestra el error
	 */
	protected void terminar(String error) {
		stopProgress();
		if (error == null)
			callMethod(successMethod);
		else
			errorMessage(null, "Error!", Html.fromHtml(error));
	}

	protected static byte[] leer(InputStream is) throws IOException {
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1)
			res.write(buffer, 0, n);
		is.close();
		return res.toByteArray();
	}

	/**
	 * GET de la url, o POST del cuerpo si lo hay; una respuesta 404 lanza FileNotFoundException
	 */
	protected static byte[] pedir(String url, String tipo, byte[] cuerpo) throws IOException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		if (cuerpo != null) {
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", tipo);
			OutputStream os = conexion.getOutputStream();
			os.write(cuerpo);
			os.close();
		}
		return leer(conexion.getInputStream());
	}

	protected static void escribir(File archivo, byte[] datos) throws IOException {
		archivo.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(archivo);
		fos.write(datos);
		fos.close();
	}

	/**
	 * Descarga un texto con una sentencia SQL por linea y lo carga en la base de datos
	 */
	public class DownloadFile extends AsyncTask<URL, Void, String> {
		@Override
		protected String doInBackground(URL... urls) {
			try {
				String texto = new String(pedir(urls[0].toString(), null, null), "UTF-8");
				if (texto.startsWith("Error:"))
					return texto.substring(6);
				DataBase.ejecutar(DataBase.getDB(), texto);
				return null;
			} catch (Exception e) {
				return "No se pudo descargar: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			terminar(error);
		}
	}

	/**
	 * Descarga la nueva version y la entrega al instalador
	 */
	public class DownloadApk extends AsyncTask<URL, Void, String> {
		private final File apk = new File(Environment.getExternalStorageDirectory(), "ine/ipm.apk");

		@Override
		protected String doInBackground(URL... urls) {
			try {
				escribir(apk, pedir(urls[0].toString(), null, null));
				return null;
			} catch (Exception e) {
				return "No se pudo descargar: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			stopProgress();
			if (error == null)
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			else
				errorMessage(null, "Error!", Html.fromHtml(error));
		}
	}

	/**
	 * Descarga la fotografia de cada producto (url + id) como /ine/foto/F[id].jpg; omite las que
	 * el servidor no tiene
	 */
	public class DownloadFotografia extends AsyncTask<Object, Void, String> {
		private int descargadas = 0;

		@Override
		@SuppressWarnings("unchecked")
		protected String doInBackground(Object... params) {
			try {
				for (Integer id : (List<Integer>) params[1]) {
					try {
						escribir(new File(Environment.getExternalStorageDirectory(), "ine/foto/F" + id + ".jpg"), pedir(params[0] + String.valueOf(id), null, null));
						descargadas++;
					} catch (FileNotFoundException e) {
						// el producto no tiene fotografia
					}
				}
				return null;
			} catch (Exception e) {
				return "No se pudo descargar: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			stopProgress();
			if (error == null)
				exitoMessage(null, "INE", Html.fromHtml("Se descargaron " + descargadas + " fotografías."));
			else
				errorMessage(null, "Error!", Html.fromHtml(error));
		}
	}

	/**
	 * Envia el respaldo (nombre del archivo en dirBak) a la url; el servidor responde "Ok"
	 */
	public class Upload extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String respuesta = new String(pedir(params[1], "application/zip", leer(new FileInputStream(dirBak + params[0]))), "UTF-8");
				return respuesta.equals("Ok") ? null : respuesta;
			} catch (Exception e) {
				return "No se pudo enviar: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			terminar(error);
		}
	}
}
