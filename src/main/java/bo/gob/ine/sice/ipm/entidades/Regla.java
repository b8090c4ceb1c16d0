package bo.gob.ine.sice.ipm.entidades;

import android.text.Html;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reglas de consistencia y el lenguaje de reglas: expresiones infijas con numeros, codigos de
 * pregunta como variables, + - * /, comparaciones (= <> < > <= >=), and/or y parentesis. Se guardan
 * en RPN (los elementos separados por espacios), que Encuesta.evaluar lee.
 */
public class Regla extends Entidad {
	static final List<String> OPERADORES = Arrays.asList("or", "and", "=", "<>", "<", ">", "<=", ">=", "+", "-", "*", "/");
	private static final Pattern ELEMENTO = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z0-9_]*|<=|>=|<>|!=|==|&&|\\|\\||[-+*/()<>=])");

	public Regla() {
		super("enc_regla", "id_regla");
	}

	public void updateRegla() {
		actualizarRpn("id_regla", "regla", "rpn");
	}

	private static int prioridad(String operador) {
		switch (operador) {
			case "or":
				return 1;
			case "and":
				return 2;
			case "+":
			case "-":
				return 4;
			case "*":
			case "/":
				return 5;
			default:
				return 3;
		}
	}

	/**
	 * Pasa una expresion infija a RPN; un menos al inicio o tras un operador niega al operando.
	 */
	public static String aRpn(String infija) {
		if (infija == null)
			return null;
		StringBuilder salida = new StringBuilder();
		Deque<String> pila = new ArrayDeque<>();
		Matcher m = ELEMENTO.matcher(infija);
		String previo = "(", signo = "";
		int pos = 0;
		while (!infija.substring(pos).trim().isEmpty()) {
			if (!m.find(pos) || m.start() != pos)
				throw new IllegalArgumentException("Regla no válida: " + infija);
			pos = m.end();
			String e = m.group(1);
			switch (e.toLowerCase()) {
				case "&&": case "and": e = "and"; break;
				case "||": case "or": e = "or"; break;
				case "==": e = "="; break;
				case "!=": e = "<>"; break;
			}
			if (e.equals("-") && (previo.equals("(") || OPERADORES.contains(previo))) {
				signo = "-";
				continue;
			}
			if (e.equals("(")) {
				pila.push(e);
			} else if (e.equals(")")) {
				while (!pila.peek().equals("("))
					salida.append(pila.pop()).append(' ');
				pila.pop();
			} else if (OPERADORES.contains(e)) {
				while (!pila.isEmpty() && !pila.peek().equals("(") && prioridad(pila.peek()) >= prioridad(e))
					salida.append(pila.pop()).append(' ');
				pila.push(e);
			} else {
				salida.append(signo).append(e).append(' ');
				signo = "";
			}
			previo = e;
		}
		while (!pila.isEmpty())
			salida.append(pila.pop()).append(' ');
		return salida.toString().trim();
	}

	/**
	 * Resumen de una boleta: cada respuesta, en el orden en que se respondio, con las reglas de
	 * su pregunta que no se cumplen.
	 */
	public CharSequence resumen(IdInformante id) {
		StringBuilder texto = new StringBuilder();
		int inconsistencias = 0;
		for (Map<String, Object> r : listado("SELECT p.id_pregunta, p.codigo_pregunta, e.fila, e.codigo_respuesta, e.respuesta FROM enc_encuesta e\n"
				+ "JOIN enc_pregunta p ON p.id_pregunta = e.id_pregunta WHERE e.id_asignacion = ? AND e.correlativo = ? ORDER BY e.rowid", id.llave())) {
			String codigo = (String) r.get("codigo_pregunta");
			int fila = (Integer) r.get("fila");
			texto.append("<b>").append(codigo).append(fila > 1 ? " (" + fila + ")" : "").append(":</b> ").append(r.get("respuesta")).append("<br/>");
			for (Map<String, Object> regla : listado("SELECT rpn, mensaje FROM enc_regla WHERE id_pregunta = ? ORDER BY id_regla", String.valueOf(r.get("id_pregunta")))) {
				if (Encuesta.evaluar((String) regla.get("rpn"), id, fila, codigo, null, null) <= 0) {
					texto.append("<font color='#dd0000'>").append(regla.get("mensaje")).append("</font><br/>");
					inconsistencias++;
				}
			}
		}
		texto.append(inconsistencias == 0 ? "<b>Sin inconsistencias.</b>" : "<b>Inconsistencias: " + inconsistencias + "</b>");
		return Html.fromHtml(texto.toString());
	}
}
