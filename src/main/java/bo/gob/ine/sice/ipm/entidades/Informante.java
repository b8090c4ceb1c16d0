package bo.gob.ine.sice.ipm.entidades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Informantes: listado (nivel 0), productos (nivel 1) y miembros (nivel 2, bajo un padre)
 */
public class Informante extends Entidad {

	public Informante() {
		super("enc_informante", "id_asignacion", "correlativo");
	}

	public boolean abrir(IdInformante id) {
		return consultar("id_asignacion = ? AND correlativo = ?", null, id.llave());
	}

	/**
	 * Productos (nivel 1) del establecimiento en la boleta actual; where agrega condiciones sobre el
	 * alias i.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idInformador, String where) {
		return listado("SELECT i.* FROM enc_informante i WHERE i.id_informador = ? AND i.id_nivel = 1 AND i.apiestado <> 'ANULADO'\n"
				+ "AND i.id_asignacion IN (SELECT id_asignacion FROM enc_asignacion WHERE id_boleta = ?)\n" + where + "ORDER BY i.codigo",
				String.valueOf(idInformador), String.valueOf(Boleta.getBoleta()));
	}

	/**
	 * Informantes que cumplen where (alias i)
	 */
	public ArrayList<Map<String, Object>> obtenerListado(String where, String orderBy) {
		return listado("SELECT * FROM enc_informante i WHERE " + where + (orderBy == null ? "" : " ORDER BY " + orderBy));
	}

	/**
	 * Guarda un informante de nivel 1; si es nuevo toma el establecimiento de su asignacion
	 */
	public IdInformante guardar() {
		if (llaveEdicion == null && !valores.containsKey("id_informador"))
			valores.put("id_informador", Asignacion.get_informador(valores.getAsInteger("id_asignacion")));
		return guardarInformante();
	}

	public IdInformante guardar(IdInformante padre) {
		set_id_informante_padre(padre);
		return guardarInformante();
	}

	/**
	 * Guarda un informante del listado (nivel 0) en la asignacion
	 */
	public IdInformante guardarLV(int idAsignacion) {
		valores.put("id_asignacion", idAsignacion);
		return guardarInformante();
	}

	/**
	 * Un informante nuevo sin correlativo recibe el siguiente de su asignacion
	 */
	private IdInformante guardarInformante() {
		if (llaveEdicion == null && (valores.getAsInteger("correlativo") == null || valores.getAsInteger("correlativo") == 0))
			valores.put("correlativo", numero("SELECT IFNULL(MAX(correlativo), 0) + 1 FROM enc_informante WHERE id_asignacion = ?", valores.getAsString("id_asignacion")));
		IdInformante id = valores.containsKey("correlativo")
				? new IdInformante(valores.getAsInteger("id_asignacion"), valores.getAsInteger("correlativo"))
				: new IdInformante(Integer.parseInt(llaveEdicion[0]), Integer.parseInt(llaveEdicion[1]));
		return escribir() ? id : null;
	}

	/**
	 * Miembros vigentes bajo el padre
	 */
	public static int contar(IdInformante padre) {
		return numero("SELECT COUNT(*) FROM enc_informante WHERE id_asignacion_padre = ? AND correlativo_padre = ? AND apiestado <> 'ANULADO'", padre.llave());
	}

	public boolean tieneHijos(IdInformante id) {
		return contar(id) > 0;
	}

	/**
	 * Primer miembro sin concluir del padre al que le quedan preguntas de su nivel, con la
	 * siguiente pregunta y fila; null si no hay.
	 */
	public Siguiente tienePendiente(IdInformante padre) {
		for (Map<String, Object> h : listado("SELECT id_asignacion, correlativo, id_nivel FROM enc_informante WHERE id_asignacion_padre = ? AND correlativo_padre = ?\n"
				+ "AND apiestado NOT IN ('ANULADO', 'CONCLUIDO') ORDER BY CAST(codigo AS INTEGER)", padre.llave())) {
			IdInformante hijo = new IdInformante((Integer) h.get("id_asignacion"), (Integer) h.get("correlativo"));
			Siguiente s = new Flujo().siguiente(hijo, Encuesta.ultima(hijo));
			if (s.idSiguiente > 0 && h.get("id_nivel").equals(s.nivel))
				return new Siguiente(hijo, s.idSiguiente, s.fila, s.nivel);
		}
		return null;
	}

	/**
	 * Concluye el informante abierto; si verificar, no mientras tenga miembros pendientes.
	 * Devuelve "" si lo concluyo, si no el motivo.
	 */
	public String concluir(String codigoPregunta, boolean verificar) {
		if (verificar && tienePendiente(get_id_informante()) != null)
			return "No se puede concluir en " + codigoPregunta + ": quedan miembros pendientes.";
		editar();
		set_apiestado(Estado.CONCLUIDO);
		return guardar() == null ? "No se pudo concluir." : "";
	}

	/**
	 * Miembros del padre para las preguntas de tipo Informante: correlativo -> "codigo|descripcion"
	 */
	public static Map<Long, String> getRespuestas(IdInformante padre) {
		Map<Long, String> res = new LinkedHashMap<>();
		for (Map<String, Object> h : listado("SELECT correlativo, codigo || '|' || descripcion AS r FROM enc_informante WHERE id_asignacion_padre = ? AND correlativo_padre = ?\n"
				+ "AND apiestado <> 'ANULADO' ORDER BY CAST(codigo AS INTEGER)", padre.llave()))
			res.put(((Integer) h.get("correlativo")).longValue(), (String) h.get("r"));
		return res;
	}

	/**
	 * Ids de los productos, para descargar sus fotografias
	 */
	public static List<Integer> getProductos() {
		List<Integer> res = new ArrayList<>();
		for (Map<String, Object> p : listado("SELECT DISTINCT id FROM enc_informante WHERE id_nivel = 1 AND id > 0 ORDER BY id"))
			res.add((Integer) p.get("id"));
		return res;
	}

	/**
	 * Ultimo periodo cotizado del producto con su estado y precio, o null
	 */
	public static String getUltimoEstado(IdInformante id) {
		return valor("SELECT c.periodo || ' ' || c.estado || ' ' || c.precio FROM enc_cotizacion c JOIN enc_informante i ON i.id = c.id\n"
				+ "WHERE i.id_asignacion = ? AND i.correlativo = ? ORDER BY c.periodo DESC LIMIT 1", id.llave());
	}

	public Integer get_id() {
		return valorEntero("id");
	}

	public IdInformante get_id_informante() {
		return new IdInformante(entero("id_asignacion"), entero("correlativo"));
	}

	public IdInformante get_id_informante_padre() {
		return new IdInformante(valorEntero("id_asignacion_padre"), valorEntero("correlativo_padre"));
	}

	public int get_id_nivel() {
		return valorEntero("id_nivel");
	}

	public Integer get_id_informador() {
		return entero("id_informador");
	}

	public String get_codigo() {
		return texto("codigo");
	}

	public String get_descripcion() {
		return texto("descripcion");
	}

	public Estado get_apiestado() {
		return Estado.valueOf(texto("apiestado"));
	}

	public void set_id_informante(IdInformante id) {
		valores.put("id_asignacion", id.id_asignacion);
		valores.put("correlativo", id.correlativo);
	}

	public void set_id_informante_padre(IdInformante padre) {
		valores.put("id_asignacion_padre", padre.id_asignacion);
		valores.put("correlativo_padre", padre.correlativo);
	}

	public void set_id_usuario(int idUsuario) {
		valores.put("id_usuario", idUsuario);
	}

	public void set_id_nivel(int idNivel) {
		valores.put("id_nivel", idNivel);
	}

	public void set_codigo(String codigo) {
		valores.put("codigo", codigo);
	}

	public void set_descripcion(String descripcion) {
		valores.put("descripcion", descripcion);
	}

	public void set_apiestado(Estado estado) {
		valores.put("apiestado", estado.name());
	}

	public void set_usucre(String usucre) {
		valores.put("usucre", usucre);
	}

	public void set_usumod(String usumod) {
		valores.put("usumod", usumod);
	}
}
