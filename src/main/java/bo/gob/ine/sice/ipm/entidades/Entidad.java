package bo.gob.ine.sice.ipm.entidades;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base de las entidades: abrir carga las filas, siguiente avanza, nuevo o editar preparan los
 * valores que los set_ llenan y guardar los escribe (insert, o update por la llave de la fila
 * abierta).
 */
public abstract class Entidad {
	protected final String tabla;
	protected final String[] llave;
	protected Cursor cursor;
	protected ContentValues valores;
	/** Valores de la llave de la fila en edicion; null para una fila nueva */
	protected String[] llaveEdicion;

	protected Entidad(String tabla, String... llave) {
		this.tabla = tabla;
		this.llave = llave;
	}

	protected static SQLiteDatabase db() {
		return DataBase.getDB();
	}

	public boolean abrir(String where, String order) {
		return consultar(where, order);
	}

	/**
	 * Abre la fila de llave simple id
	 */
	public boolean abrir(int id) {
		return consultar(llave[0] + " = ?", null, String.valueOf(id));
	}

	protected boolean consultar(String where, String order, String... args) {
		free();
		cursor = db().query(tabla, null, where, args, null, null, order);
		return cursor.moveToFirst();
	}

	public boolean siguiente() {
		return cursor.moveToNext();
	}

	public int count() {
		return cursor.getCount();
	}

	public void free() {
		if (cursor != null)
			cursor.close();
		cursor = null;
	}

	public boolean nuevo() {
		valores = new ContentValues();
		llaveEdicion = null;
		return true;
	}

	public boolean editar() {
		if (cursor == null || cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst())
			return false;
		valores = new ContentValues();
		llaveEdicion = new String[llave.length];
		for (int i = 0; i < llave.length; i++)
			llaveEdicion[i] = texto(llave[i]);
		return true;
	}

	/**
	 * Escribe los valores preparados; devuelve si se escribio la fila.
	 */
	protected boolean escribir() {
		if (llaveEdicion == null)
			return db().insert(tabla, null, valores) != -1;
		return db().update(tabla, valores, TextUtils.join(" = ? AND ", llave) + " = ?", llaveEdicion) > 0;
	}

	protected String texto(String columna) {
		int i = cursor.getColumnIndexOrThrow(columna);
		return cursor.isNull(i) ? null : cursor.getString(i);
	}

	protected Integer entero(String columna) {
		int i = cursor.getColumnIndexOrThrow(columna);
		return cursor.isNull(i) ? null : cursor.getInt(i);
	}

	/**
	 * Valor entero de la columna, 0 si es nulo
	 */
	protected int valorEntero(String columna) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columna));
	}

	/**
	 * Filas de una consulta, cada una columna -> valor (Integer, Double, String o null)
	 */
	protected static ArrayList<Map<String, Object>> listado(String sql, String... args) {
		ArrayList<Map<String, Object>> filas = new ArrayList<>();
		Cursor c = db().rawQuery(sql, args);
		while (c.moveToNext()) {
			Map<String, Object> fila = new LinkedHashMap<>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						fila.put(c.getColumnName(i), c.getInt(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						fila.put(c.getColumnName(i), c.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_NULL:
						fila.put(c.getColumnName(i), null);
						break;
					default:
						fila.put(c.getColumnName(i), c.getString(i));
				}
			}
			filas.add(fila);
		}
		c.close();
		return filas;
	}

	/**
	 * Primera columna de la primera fila de una consulta, o null
	 */
	protected static String valor(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		String res = c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
		c.close();
		return res;
	}

	protected static int numero(String sql, String... args) {
		String v = valor(sql, args);
		return v == null ? 0 : Integer.parseInt(v);
	}

	/**
	 * Pasa a RPN la regla infija de cada fila de la tabla (ver Regla.aRpn)
	 */
	protected void actualizarRpn(String id, String infija, String rpn) {
		for (Map<String, Object> fila : listado("SELECT " + id + ", " + infija + " FROM " + tabla)) {
			ContentValues cv = new ContentValues();
			cv.put(rpn, Regla.aRpn((String) fila.get(infija)));
			db().update(tabla, cv, id + " = ?", new String[]{String.valueOf(fila.get(id))});
		}
	}
}
