package bo.gob.ine.sice.ipm.entidades;

import android.content.SharedPreferences;

import bo.gob.ine.sice.ipm.MyApplication;

/**
 * Sesion del usuario; se guarda en las preferencias, asi dura aunque se reinicie la aplicacion.
 */
public class Usuario {

	static SharedPreferences sesion() {
		return MyApplication.getContext().getSharedPreferences("sesion", 0);
	}

	/**
	 * Abre la sesion si el login y la contraseña son de un usuario descargado.
	 */
	public static boolean iniciarSesion(String login, String password) {
		String id = Entidad.valor("SELECT id_usuario FROM seg_usuario WHERE login = ? AND password = ?", login, password);
		if (id == null)
			return false;
		sesion().edit().putInt("id_usuario", Integer.parseInt(id)).apply();
		return true;
	}

	public static void cerrarSesion() {
		sesion().edit().remove("id_usuario").apply();
	}

	/**
	 * Usuario de la sesion, 0 sin sesion
	 */
	public static int getUsuario() {
		return sesion().getInt("id_usuario", 0);
	}

	private static String dato(String columna) {
		return Entidad.valor("SELECT " + columna + " FROM seg_usuario WHERE id_usuario = ?", String.valueOf(getUsuario()));
	}

	public static int getGrupo() {
		String grupo = dato("id_grupo");
		return grupo == null ? 0 : Integer.parseInt(grupo);
	}

	public static int getProyecto() {
		String proyecto = dato("id_proyecto");
		return proyecto == null ? 0 : Integer.parseInt(proyecto);
	}

	public static String getLogin() {
		return dato("login");
	}

	public static String getLogin(int idUsuario) {
		return Entidad.valor("SELECT login FROM seg_usuario WHERE id_usuario = ?", String.valueOf(idUsuario));
	}

	public static String getNombreUsuario() {
		return dato("nombre");
	}
}
