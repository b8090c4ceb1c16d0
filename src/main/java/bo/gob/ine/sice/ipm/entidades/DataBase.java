package bo.gob.ine.sice.ipm.entidades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bo.gob.ine.sice.ipm.MyApplication;
import bo.gob.ine.sice.ipm.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Base de datos del dispositivo; la primera vez que se abre crea el esquema de res/raw/esquema.sql.
 */
public class DataBase extends SQLiteOpenHelper {
	private static final String NOMBRE = "ipm.db";
	private static DataBase instancia;

	private DataBase(Context context) {
		super(context, NOMBRE, null, 1);
	}

	public static synchronized SQLiteDatabase getDB() {
		if (instancia == null)
			instancia = new DataBase(MyApplication.getContext());
		return instancia.getWritableDatabase();
	}

	/**
	 * Ubicacion del archivo de la base de datos (se comprime en el respaldo)
	 */
	public static String getFileDB() {
		getDB();
		return MyApplication.getContext().getDatabasePath(NOMBRE).getAbsolutePath();
	}

	/**
	 * Ejecuta un texto con una sentencia SQL por linea en una sola transaccion.
	 */
	public static void ejecutar(SQLiteDatabase db, String sentencias) {
		db.beginTransaction();
		try {
			for (String linea : sentencias.split("\n")) {
				// Los comentarios y las lineas vacias se omiten
				if (!linea.trim().isEmpty() && !linea.startsWith("--"))
					db.execSQL(linea);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		InputStream is = MyApplication.getContext().getResources().openRawResource(R.raw.esquema);
		ejecutar(db, new Scanner(is, "UTF-8").useDelimiter("\\A").next());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
