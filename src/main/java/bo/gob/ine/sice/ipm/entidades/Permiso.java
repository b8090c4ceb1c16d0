package bo.gob.ine.sice.ipm.entidades;

/**
 * Permisos de los grupos de usuarios
 */
public class Permiso {
	public static boolean tienePermiso(int idGrupo, String permiso) {
		return Entidad.numero("SELECT COUNT(*) FROM seg_permiso WHERE id_grupo = ? AND permiso = ?", String.valueOf(idGrupo), permiso) > 0;
	}
}
