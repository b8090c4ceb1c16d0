package bo.gob.ine.sice.ipm;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 *
 *	Aplicacion: da el contexto a las clases que no son vistas (Gps, Movil, Parametros, DataBase)
 *
 */
public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Directorio en el que Foto guarda las fotografias
		new File(Environment.getExternalStorageDirectory(), "ine/foto").mkdirs();
	}

	public static Context getContext() {
		return context;
	}
}
