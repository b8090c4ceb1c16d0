package bo.gob.ine.sice.ipm.entidades;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * Flujo de la boleta: de cada pregunta, la primera regla que se cumple (por orden) da la siguiente
 * pregunta y su fila. Un destino 0 o -1 termina la encuesta y uno menor a -1 concluye al informante.
 */
public class Flujo extends Entidad {

	public Flujo() {
		super("enc_flujo", "id_flujo");
	}

	public void updateRegla() {
		actualizarRpn("id_flujo", "regla", "rpn");
	}

	/**
	 * Siguiente pregunta tras idPregunta, evaluada en la ultima fila respondida de esa pregunta;
	 * sin respuestas (idPregunta 0) es la primera pregunta del nivel del informante.
	 */
	public Siguiente siguiente(IdInformante id, int idPregunta) {
		String asignacion = String.valueOf(id.id_asignacion), correlativo = String.valueOf(id.correlativo);
		if (idPregunta <= 0) {
			int primera = numero("SELECT MIN(p.id_pregunta) FROM enc_pregunta p JOIN enc_informante i ON p.id_nivel = i.id_nivel\n"
					+ "WHERE i.id_asignacion = ? AND i.correlativo = ? AND p.id_boleta = ?", asignacion, correlativo, String.valueOf(Boleta.getBoleta()));
			return destino(primera, 1);
		}
		int fila = Math.max(1, numero("SELECT MAX(fila) FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? AND id_pregunta = ?",
				asignacion, correlativo, String.valueOf(idPregunta)));
		String codigo = valor("SELECT codigo_pregunta FROM enc_pregunta WHERE id_pregunta = ?", String.valueOf(idPregunta));
		for (Map<String, Object> f : listado("SELECT id_pregunta_destino, rpn, incremento FROM enc_flujo WHERE id_pregunta = ? ORDER BY orden, id_flujo", String.valueOf(idPregunta))) {
			if (Encuesta.evaluar((String) f.get("rpn"), id, fila, codigo, null, null) > 0) {
				int incremento = f.get("incremento") == null ? 0 : (Integer) f.get("incremento");
				return destino((Integer) f.get("id_pregunta_destino"), incremento < 0 ? 1 : fila + incremento);
			}
		}
		return new Siguiente();
	}

	private static Siguiente destino(int idPregunta, int fila) {
		return new Siguiente(idPregunta, fila, numero("SELECT id_nivel FROM enc_pregunta WHERE id_pregunta = ?", String.valueOf(idPregunta)));
	}

	/**
	 * Pregunta y fila respondidas antes de la actual, que es la que se acaba de guardar con
	 * Encuesta.guardar(-1); {0, 0} si no hay.
	 */
	public int[] anterior(IdInformante id) {
		String asignacion = String.valueOf(id.id_asignacion), correlativo = String.valueOf(id.correlativo);
		String actual = valor("SELECT MAX(rowid) FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? AND fecmod = -1", asignacion, correlativo);
		if (actual == null)
			return new int[]{0, 0};
		// Se quita la marca para el siguiente retroceso
		ContentValues cv = new ContentValues();
		cv.putNull("fecmod");
		db().update("enc_encuesta", cv, "rowid = ?", new String[]{actual});
		List<Map<String, Object>> previa = listado("SELECT id_pregunta, fila FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? AND rowid < ? ORDER BY rowid DESC LIMIT 1",
				asignacion, correlativo, actual);
		if (previa.isEmpty())
			return new int[]{0, 0};
		return new int[]{(Integer) previa.get(0).get("id_pregunta"), (Integer) previa.get(0).get("fila")};
	}
}
