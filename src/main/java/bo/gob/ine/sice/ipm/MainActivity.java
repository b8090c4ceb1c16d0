/*
 * Shows the current user's informant list, filtered live by two search boxes, and runs the main
 * menu actions: signing out, switching or downloading an operativo, downloading rules, photos and
 * the app package, reports, backups and uploads. The strings passed to the dialog helpers and to
 * successMethod match method names in this class (cambiar, asignar, codigo, success,
 * successSQLite, cargarListado). Uploading a backup starts a chain of photo sends. successSQLite
 * picks the first pending photo row, and result() handles each server reply by advancing to the
 * next row. The fields fotos and x carry that position between those calls.
 */
package bo.gob.ine.sice.ipm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import bo.gob.ine.sice.ipm.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipm.adaptadores.MainAdapter;
import bo.gob.ine.sice.ipm.entidades.Boleta;
import bo.gob.ine.sice.ipm.entidades.DataBase;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Flujo;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informador;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Permiso;
import bo.gob.ine.sice.ipm.entidades.Pregunta;
import bo.gob.ine.sice.ipm.entidades.Proyecto;
import bo.gob.ine.sice.ipm.entidades.Regla;
import bo.gob.ine.sice.ipm.entidades.Usuario;
import bo.gob.ine.sice.ipm.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ipm.herramientas.ActionBarActivitySendMessage;
import bo.gob.ine.sice.ipm.herramientas.Movil;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 *	Clase para el listado de informantes
 *
 */
public class MainActivity extends ActionBarActivitySendMessage implements AdapterEvents {
	/**
	 * Time of the previous back press in milliseconds. It is static, so it survives a recreated
	 * activity, and it is compared against a 2000 ms window.
	 */
	private static long back_pressed;
	private ListView list;
	private EditText txtBuscarInformante;
	private EditText txtBuscarProducto;
	/**
	 * Rows behind the adapter currently shown. Click positions index into this list, so it must
	 * always be replaced together with the adapter.
	 */
	private ArrayList<Map<String, Object>> valores = new ArrayList<>();
	/**
	 * Photo rows from Encuesta.getFotos(). Index 0 of a row is the record id sent to the server;
	 * indexes 1 and 2 are file names.
	 */
	private String[][] fotos;
	/**
	 * Index into fotos of the row being sent. successSQLite sets it, and result() reads and
	 * advances it.
	 */
	private int x;

	/**
	 * Static handle to the running instance, set in onCreate and cleared when the user exits with
	 * a double back press.
	 */
	public static Activity self;

	/**
	 *
	 * Inicializa la vista
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.activity_main);

		Proyecto proyecto = new Proyecto();
		// The title shows the project name plus the app version only if the user's project can be
		// opened; otherwise a fixed title is used.
		if (proyecto.abrir(Usuario.getProyecto())) {
			getSupportActionBar().setTitle(" " + proyecto.get_nombre() + " (" + Parametros.version + ")");
		} else {
			getSupportActionBar().setTitle(" INE - IPM");
		}
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		list = (ListView) findViewById(R.id.list_view);

		// One watcher serves both search boxes, so every keystroke in either box re-runs the whole
		// query.
		TextWatcher textWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) { cargarListado(); }
		};

		txtBuscarInformante =  (EditText) findViewById(R.id.txtBuscarInformante);
		txtBuscarInformante.addTextChangedListener(textWatcher);

		txtBuscarProducto =  (EditText) findViewById(R.id.txtBuscarProducto);
		txtBuscarProducto.addTextChangedListener(textWatcher);

		// Initial load with both filters empty, which lists everything for the user.
		cargarListado();
	}

	/**
	 *
	 * Cargamos el menu principal
	 *
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// La opcion de codigo solo se muestra con el permiso operativo
		if(!Permiso.tienePermiso(Usuario.getGrupo(), "operativo")){
			MenuItem itemCodigo = menu.findItem(R.id.action_codigo);
			itemCodigo.setVisible(false);
		}
		return true;
	}

	/**
	 *
	 * Opciones del menu
	 *
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_cerrar:
			Usuario.cerrarSesion();
			this.finish();
			return true;
		case R.id.action_cambiar:
			// The current boleta is passed so the dialog can preselect it.
			selectionMessage("cambiar", Html.fromHtml("Seleccione Operativo"), Boleta.getBoletas(), Boleta.getBoleta());
			return true;
		case R.id.action_asignacion:
			// A new assignment is refused while any records are still pending, so they are not
			// mixed with newly downloaded data.
			if(Encuesta.getPendientes() == 0)
				selectionValueMessage("asignar", Html.fromHtml("Seleccione Operativo"), Boleta.getBoletas(), Boleta.getBoleta());
			else
				errorMessage(null, "Error!", Html.fromHtml("Quedan registros pendientes por consolidar."));
			return true;
		case R.id.action_fotografias:
			try {
				startProgress();
				// The base address ends in an id parameter; DownloadFotografia receives it
				// together with the product list.
				new DownloadFotografia().execute("https://survey.example/ipm/index.php/imagen/image1?id=", Informante.getProductos());
			} catch (Exception e) {
				errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
			}
			return true;
		case R.id.action_preguntas:
			try {
				startProgress();
				// Set before the download starts so that completion runs success(), which
				// refreshes the rule tables.
				successMethod = "success";
				new DownloadFile().execute(new URL("https://survey.example/ipm/index.php/export?serie="+Movil.getSerie()+"&version="+Parametros.version));
			}catch(Exception e){
				errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
			}
			return true;
		case R.id.action_apk:
			try{
				startProgress();
				new DownloadApk().execute(new URL("https://survey.example/ipm/download/ipm.apk"));
			}catch(Exception e){
				errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
			}
			return true;
		case R.id.action_reporte:
			Intent reporte = new Intent(getApplicationContext(), ReporteActivity.class);
			startActivity(reporte);
			return true;
		case R.id.action_codigo:
			numeroMessage("codigo", Html.fromHtml("Introduzca código:"), null);
			return true;
		case R.id.action_backup:
			// backup() returns the zip name, or null on an I/O failure.
			if(backup() == null)
				errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
			else
				exitoMessage(null, "INE", Html.fromHtml("Se guardó la copia de seguridad correctamente."));
			return true;
		case R.id.action_upload:
			// When the upload finishes, successSQLite runs and begins sending photos.
			String file = backup();
			if(file == null)
				errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
			else{
				try{
					startProgress();
					successMethod = "successSQLite";
					new Upload().execute(file, "https://survey.example/ipm/index.php/sqlite/zip");
				}catch(Exception e){
					errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
				}
			}
			return true;
		case R.id.action_about:
			StringBuilder message = new StringBuilder();
			message.append("<b>INE - IPM</b><br/>");
			message.append("<b>Versión aplicacion:</b> ").append(Parametros.version).append("<br/>");
			message.append("<b>Versión boleta:</b> ").append(Proyecto.getVersion()).append("<br/>");
			message.append("<b>Usuario:</b> ").append(Usuario.getNombreUsuario());
			// The device serial is shown in grey below the user details.
			message.append("<br/><br/><font color='#999999'><b>ID:</b> ").append(Movil.getSerie()).append("</font>");
			informationMessage(null, "Acerca de ...", Html.fromHtml(message.toString()));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 *
	 * Este metodo carga la lista de informantes
	 *
	 */
	public void cargarListado() {
		// The filter is a chain of SQL fragments, each starting with AND, that obtenerListado adds
		// to its query. Text is uppercased and single quotes are doubled. For example, typing
		// o'hara in the informant box yields UPPER(i.descripcion) LIKE '%O''HARA%'. The product
		// box matches informants whose enc_informante rows have a matching description.
		try {
			// Inicializamos el filtro del SQL
			String where = "";
			// Buscamos por informante
			if(!txtBuscarInformante.getText().toString().equals(""))
				where += "AND UPPER(i.descripcion) LIKE '%"+txtBuscarInformante.getText().toString().toUpperCase().replace("'", "''")+"%'\n";
			// Buscamos por producto
			if(!txtBuscarProducto.getText().toString().equals(""))
				where += "AND i.id_informador IN(SELECT id_informador FROM enc_informante WHERE descripcion LIKE '%"+txtBuscarProducto.getText().toString().toUpperCase().replace("'", "''")+"%')\n";
			// Instanciamos el objeto
			Informador informador = new Informador();
			// Obtenemos el listado
			valores = informador.obtenerListado(Usuario.getUsuario(), where);
			// Cargamos el adaptador
			MainAdapter adapter = new MainAdapter(this, valores);
			list.setAdapter(adapter);
		} catch (Exception exp) {
			// On failure the error is only logged, and the previous list and adapter stay on
			// screen.
			exp.printStackTrace();
		}
	}

	/**
	 * Muestra el código de desbloque
	 */
	public void codigo(){
		// Mostramos el mensaje
		informationMessage(null, "Código desbloqueo.", Html.fromHtml(Proyecto.crc16(observation.getBytes())));
	}

	/**
	 * Cambia de operativo.
	 */
	public void cambiar(){
		// Seteamos la boleta.
		Boleta.setBoleta(id);
		// Recargamos los datos.
		cargarListado();
	}

	/**
	 * Descarga el archivo de asignación
	 */
	public void asignar(){
		// The query uses the inherited id as the tipo and observation as the periodo. Boleta is
		// switched right after the download is started, and cargarListado runs once it succeeds.
		try {
			// Muestra el mensaje de espera.
			startProgress();
			// Le asignamos el metodo a cargar si se descarga el archivo.
			successMethod = "cargarListado";
			// Descargamos el archivo de asignación.
			new DownloadFile().execute(new URL("https://survey.example/ipm/index.php/export/asignacion?serie="+Movil.getSerie()+"&tipo="+id+"&periodo="+observation+"&version="+Parametros.version));
			// Seteamos la boleta.
			Boleta.setBoleta(id);
		}catch(Exception e){
			errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
		}
	}

	/**
	 * Actualiza las reglas
	 */
	public void success(){
		// Refreshes the rules of the three entity types, one after another, after the question
		// export has been downloaded.
		new Flujo().updateRegla();
		new Pregunta().updateRegla();
		new Regla().updateRegla();
	}

	/**
	 * Carga los archivos en memoria a ser exportados, o null si alguno no se puede leer
	 */
	private byte[][] loadFiles(String[] files){
		// Slot 0 holds the file named by files[1] and slot 1 the file named by files[2], both
		// under ine/foto on external storage. Any exception turns the whole result into null.
		byte[][] res = new byte[2][];
		try {
			File file = new File(Environment.getExternalStorageDirectory().toString()+"/ine/foto/"+files[1]);
			// Each buffer is sized from the file length cast to int.
			res[0] = new byte[(int)file.length()];
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(res[0], 0, res[0].length);
			buf.close();

			file = new File(Environment.getExternalStorageDirectory().toString()+"/ine/foto/"+files[2]);
			res[1] = new byte[(int)file.length()];
			buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(res[1], 0, res[1].length);
			buf.close();
		}catch(Exception ex) {
			ex.printStackTrace();
			res = null;
		}
		return res;
	}

	/**
	 *
	 * Envia las fotografias tras subir la base de datos
	 *
	 */
	public void successSQLite(){
		// The empty-bodied loop skips rows that do not have exactly three entries. For fotos =
		// {{"5"}, {"7","a.jpg","b.jpg"}}, x stops at 1, and record 7 is sent with both images in
		// Base64.
		fotos = Encuesta.getFotos();
		for(x=0;x<fotos.length && fotos[x].length!=3;x++);
		if(x<fotos.length){
			byte[][] f = loadFiles(fotos[x]);
			if(f == null)
				errorMessage(null, "Error!", Html.fromHtml("No se pudo leer la fotografía."));
			else
				send("https://survey.example/ipm/index.php/service/upload_image", fotos[x][0], Base64.encodeToString(f[0], Base64.DEFAULT), Base64.encodeToString(f[1], Base64.DEFAULT));
		}
		// This runs right after the first send, without waiting for result().
		new Encuesta().updateEstado();
	}

	/**
	 * Respuesta del servidor
	 */
	@Override
	public void result(String value){
		// Only the exact reply "Ok" continues the chain. It marks the current record concluded,
		// then skips to the next three-entry row. Any other reply is shown as an error and the
		// chain stops.
		if(value.equals("Ok")){
			Encuesta.concluido2(Integer.parseInt(fotos[x][0]));
			// x is incremented first so the row just confirmed is not sent again.
			for(x++;x<fotos.length && fotos[x].length!=3;x++);
			if(x<fotos.length){
				byte[][] f = loadFiles(fotos[x]);
				if(f == null)
					errorMessage(null, "Error!", Html.fromHtml("No se pudo leer la fotografía."));
				else
					send("https://survey.example/ipm/index.php/service/upload_image", fotos[x][0], Base64.encodeToString(f[0], Base64.DEFAULT), Base64.encodeToString(f[1], Base64.DEFAULT));
			}else
				exitoMessage(null, "Imagenes enviadas!", Html.fromHtml("Se enviaron las imagenes correctamente."));
		}else
			errorMessage(null, "Error!", Html.fromHtml(value));
	}

	/**
	 *
	 * Exportar SQLite database
	 *
	 */
	private String backup() {
		// Componemos el nombre del respaldo
		String res;
		// The name has minute precision, so two backups made in the same minute get the same name.
		Format formatter = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH);
		res = formatter.format(new Date()) + ".zip";
		// Obtenemos la ubicación de la base de datos
		String file = DataBase.getFileDB(), zip = dirBak+res;
		try {
			// Creamos el directorio para los respaldos
			File directory = new File(dirBak);
			// If the directory cannot be created, only an error is shown. Opening the zip then
			// throws an IOException, and the method returns null.
			if(!directory.exists() && !directory.mkdirs())
				errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el directorio."));

			final int  BUFFER = 1024;
			byte[] buf = new byte[BUFFER];
			FileOutputStream fos = new FileOutputStream(zip);
			ZipOutputStream zos = new ZipOutputStream(fos);
			// The archive holds a single entry, named after the database file's own name.
			ZipEntry ze = new ZipEntry(new File(file).getName());
			zos.putNextEntry(ze);
			// cargamos el archivo
			FileInputStream fis = new FileInputStream(file);
			int len;
			// Copies in 1024-byte chunks until read reports end of file.
			while ((len = fis.read(buf)) > 0)
				zos.write(buf, 0, len);
			// Cerramos los archivos abiertos
			fis.close();
			zos.close();
		}catch(IOException ex){
			ex.printStackTrace();
			// null tells both menu callers that the backup failed.
			res = null;
		}
		return res;
	}

	/**
	 *
	 * Redireccion de la vista al listado de informantes
	 *
	 */
	@Override
	public void onItemClick(int mPosition) {
		// Opens the informant screen for the tapped row at level 1, with parent id (0,0) as the
		// root.
		try {
			// Obtenemos las propiedades de informante
			Map<String, Object> values = valores.get(mPosition);
			// Preparamos los parametros
			Bundle bundle = new Bundle();
			bundle.putInt("IdInformador", (Integer) values.get("id_informador"));
			bundle.putInt("IdNivel", 1);
			bundle.putIntArray("IdPadre", new IdInformante(0, 0).toArray());
			// Redirigimos al activity Informante
			Intent informante = new Intent(getApplicationContext(), InformanteActivity.class);
			informante.putExtras(bundle);
			startActivity(informante);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 *
	 * Redirigimos a la vista map del informante
	 *
	 */
	@Override
	public void onLongItemClick(int mPosition) {
		try {
			// Obtenemos las propiedades de informante
			Map<String, Object> values = valores.get(mPosition);
			// Preparamos los parametros
			Bundle bundle = new Bundle();
			// The json column holds two comma-separated numbers. For example, "-16.5,-68.1"
			// becomes {-16.5, -68.1}.
			String[] json = ((String) values.get("json")).split(",");
			// Seteamos el id
			bundle.putInt("id", (Integer) values.get("id_informador"));
			// Seteamos las coordenadas
			bundle.putDoubleArray("json", new double[]{Double.parseDouble(json[0]), Double.parseDouble(json[1])});
			// Seteamos la direccion
			bundle.putString("direccion", (String) values.get("direccion"));
			// Redirigimos a la vista del mapa
			Intent map = new Intent(getApplicationContext(), MapActivity.class);
			map.putExtras(bundle);
			startActivity(map);
		} catch (Exception exp) {
			// A missing or malformed json value throws here, so no map is opened.
			exp.printStackTrace();
		}
	}

	/**
	 *
	 * Para salir del sistema hay que presionar atras dos veces seguidas
	 *
	 */
	@Override
	public void onBackPressed() {
		// Exits only if the previous press was under 2000 ms ago. Example: a press at 10000 then
		// another at 11500 exits, since 12000 > 11500, but a second press at 12500 only shows the
		// toast.
		if(back_pressed + 2000 > System.currentTimeMillis()) {
			self = null;
			super.onBackPressed();
		} else
			Toast.makeText(getBaseContext(), "Presione de nuevo para salir!", Toast.LENGTH_SHORT).show();
		// The timestamp is updated on every press, so each toast restarts the window.
		back_pressed = System.currentTimeMillis();
	}
}
