// Pequeño sustituto del servidor de encuestas del instituto, usado por las pruebas y por el comando
// de ejecución del README; sus datos son los archivos de stubs/datos (un .tsv por tabla).
// La app llega por HTTPS a través de su proxy (https.proxyHost/https.proxyPort), que une cada CONNECT con
// el servidor HTTPS interno: se atiende por ruta, sea cual sea el host.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorEncuestas {
	// Tablas que reemplaza la descarga de la boleta (export)
	private static final String[] TABLAS = {"seg_usuario", "seg_permiso", "cat_proyecto", "enc_boleta",
		"enc_seccion", "enc_pregunta", "enc_respuesta", "enc_flujo", "enc_regla", "cat_catalogo"};
	private static final String INCOMPLETA = "Error:Solicitud incompleta.";

	private final File datos, recibidos;
	private HttpsServer servidor;
	private ServerSocket proxy;
	private static SSLContext ssl;
	private int zips;

	public ServidorEncuestas(File datos, File recibidos) {
		this.datos = datos;
		this.recibidos = recibidos;
	}

	// El proxy escucha en 127.0.0.1 (0 = un puerto libre); devuelve su puerto
	public int iniciar(int puerto) throws Exception {
		recibidos.mkdirs();
		servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(contexto()));
		servidor.createContext("/", this::atender);
		servidor.start();
		proxy = new ServerSocket(puerto, 50, InetAddress.getByName("127.0.0.1"));
		hilo(this::aceptar);
		return proxy.getLocalPort();
	}

	public void detener() {
		if (servidor != null) servidor.stop(0);
		servidor = null;
		try { if (proxy != null) proxy.close(); } catch (IOException ignorada) { }
	}

	// Certificado propio de los host del código, creado una vez con el keytool del JDK; quien llama
	// confía en él con contexto().getSocketFactory()
	public static synchronized SSLContext contexto() throws Exception {
		if (ssl == null) {
			File ks = new File(Files.createTempDirectory("servidor").toFile(), "servidor.p12");
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", ks.getPath(), "-storepass", "servidor", "-alias", "servidor", "-keyalg", "RSA", "-validity", "30",
				"-dname", "CN=encuestas.example", "-ext", "SAN=dns:encuestas.example,dns:survey.example").inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool terminó con " + p.exitValue());
			char[] clave = "servidor".toCharArray();
			KeyStore k = KeyStore.getInstance(ks, clave);
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(k, clave);
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(k);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		}
		return ssl;
	}

	private static Thread hilo(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void aceptar() {
		while (!proxy.isClosed()) {
			try {
				Socket c = proxy.accept();
				hilo(() -> tunel(c));
			} catch (IOException cerrado) { }
		}
	}

	// Salta la cabecera del CONNECT (hasta la línea vacía), responde 200 y pasa los bytes en ambos sentidos
	private void tunel(Socket c) {
		try (c; Socket s = new Socket("127.0.0.1", servidor.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int n = 0, b; n < 4 && (b = in.read()) >= 0; ) n = b == '\r' || b == '\n' ? n + 1 : 0;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			Thread vuelta = hilo(() -> {
				try { s.getInputStream().transferTo(c.getOutputStream()); c.shutdownOutput(); } catch (IOException cerrado) { }
			});
			in.transferTo(s.getOutputStream());
			s.shutdownOutput();
			vuelta.join();
		} catch (Exception cerrado) { }
	}

	private void atender(HttpExchange ex) {
		try (InputStream in = ex.getRequestBody()) {
			Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
			String id = String.valueOf(p.get("id"));
			switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
				case "GET /ipm/index.php/export" -> texto(ex, 200, exportar(p));
				case "GET /ipm/index.php/export/asignacion" -> texto(ex, 200, asignacion(p));
				case "GET /ipm/index.php/imagen/image1" -> archivo(ex, id.matches("[0-9]+") ? "imagenes/" + id + ".jpg" : "-", "image/jpeg");
				case "GET /ipm/download/ipm.apk" -> archivo(ex, "ipm.apk", "application/vnd.android.package-archive");
				case "POST /ipm/index.php/sqlite/zip" -> texto(ex, 200, recibirZip(in.readAllBytes()));
				case "POST /ipm/index.php/service/upload_image" -> texto(ex, 200, recibirImagenes(new String(in.readAllBytes(), UTF_8)));
				default -> texto(ex, 404, "No encontrado");
			}
		} catch (Exception e) {
			try { texto(ex, 500, "Error:" + e); } catch (IOException ignorada) { }
		} finally {
			ex.close();
		}
	}

	// GET export: usuarios de la serie (sin la columna serie) y la boleta completa
	private String exportar(Map<String, String> p) throws IOException {
		if (usuarios(p.get("serie")).isEmpty()) return "Error:Dispositivo no registrado.";
		StringBuilder sb = new StringBuilder();
		for (String t : TABLAS) sb.append("DELETE FROM ").append(t).append(";\n");
		for (String t : TABLAS) {
			List<String[]> d = leer(t);
			int s = col(d, "serie");
			volcar(sb, "INSERT", t, d, f -> s < 0 || f[s].equals(p.get("serie")), "serie");
		}
		return sb.toString();
	}

	// GET export/asignacion: asignaciones de la serie para boleta (tipo) y periodo, con informadores,
	// productos y precios. Las columnas se toman por posición, en el orden de los .tsv (id primero).
	private String asignacion(Map<String, String> p) throws IOException {
		Set<String> suyos = usuarios(p.get("serie"));
		if (suyos.isEmpty()) return "Error:Dispositivo no registrado.";
		String b = p.getOrDefault("tipo", "");
		List<String[]> asig = leer("enc_asignacion"); // id_asignacion, id_usuario, id_informador, id_boleta, periodo
		Predicate<String[]> suya = f -> suyos.contains(f[1]) && f[3].equals(b) && f[4].equals(p.get("periodo"));
		List<String[]> mias = asig.stream().skip(1).filter(suya).toList();
		if (mias.isEmpty() || !b.matches("[0-9]+")) return "Error:No existe asignación para el periodo.";

		String deBoleta = " WHERE id_asignacion IN (SELECT id_asignacion FROM enc_asignacion WHERE id_boleta = " + b + ");\n";
		StringBuilder sb = new StringBuilder("DELETE FROM enc_encuesta" + deBoleta + "DELETE FROM enc_informante" + deBoleta
			+ "DELETE FROM enc_asignacion WHERE id_boleta = " + b + ";\n");
		volcar(sb, "INSERT", "enc_asignacion", asig, suya, null);
		volcar(sb, "INSERT OR REPLACE", "enc_informador", leer("enc_informador"), f -> mias.stream().anyMatch(a -> a[2].equals(f[0])), null);

		// Un informante por producto del establecimiento y la boleta, en el orden del archivo
		List<String[]> prod = leer("productos"); // id, id_informador, id_boleta, codigo, descripcion
		String[] cols = {"id_asignacion", "correlativo", "id", "id_informador", "id_nivel", "id_usuario", "codigo", "descripcion", "apiestado"};
		Set<String> ids = new LinkedHashSet<>();
		for (String[] a : mias) {
			int n = 0;
			for (String[] q : prod.subList(1, prod.size()))
				if (q[1].equals(a[2]) && q[2].equals(b)) {
					ids.add(q[0]);
					sb.append(insertar("INSERT", "enc_informante", cols, new String[]{a[0], "" + ++n, q[0], q[1], "1", a[1], q[3], q[4], "INSERTADO"}));
				}
		}
		List<String[]> cot = leer("enc_cotizacion"); // id, periodo, precio, estado; solo los periodos anteriores
		for (String x : ids) {
			sb.append("DELETE FROM enc_cotizacion WHERE id = ").append(valor(x)).append(";\n");
			volcar(sb, "INSERT", "enc_cotizacion", cot, f -> f[0].equals(x) && f[1].compareTo(p.get("periodo")) < 0, null);
		}
		return sb.toString();
	}

	// POST sqlite/zip: guarda el zip como recibidos/sqlite_<n>.zip
	private synchronized String recibirZip(byte[] b) throws IOException {
		if (b.length < 2 || b[0] != 'P' || b[1] != 'K') return "Error:Archivo no válido.";
		File f;
		do f = new File(recibidos, "sqlite_" + ++zips + ".zip"); while (f.exists());
		Files.write(f.toPath(), b);
		return "Ok";
	}

	// POST service/upload_image: id, imagen1 e imagen2 (base64 con saltos de línea)
	private String recibirImagenes(String cuerpo) throws IOException {
		try {
			Map<String, String> p = parametros(cuerpo);
			String id = p.get("id");
			Base64.Decoder d = Base64.getMimeDecoder();
			byte[] a = d.decode(p.get("imagen1")), b = d.decode(p.get("imagen2"));
			if (id == null || !id.matches("[0-9A-Za-z_-]+") || a.length == 0 || b.length == 0) return INCOMPLETA;
			Files.write(new File(recibidos, id + "_1.jpg").toPath(), a);
			Files.write(new File(recibidos, id + "_2.jpg").toPath(), b);
			return "Ok";
		} catch (IllegalArgumentException | NullPointerException e) {
			return INCOMPLETA; // campo ausente o base64 inválido
		}
	}

	// Ids de los usuarios cuyo dispositivo es la serie
	private Set<String> usuarios(String serie) throws IOException {
		List<String[]> u = leer("seg_usuario");
		int s = col(u, "serie");
		return u.stream().skip(1).filter(f -> f[s].equals(serie)).map(f -> f[0]).collect(Collectors.toSet());
	}

	// Lee datos/<tabla>.tsv; la primera fila son los nombres de columna
	private List<String[]> leer(String tabla) throws IOException {
		return Files.readAllLines(new File(datos, tabla + ".tsv").toPath(), UTF_8).stream()
			.filter(l -> !l.isEmpty()).map(l -> l.split("\t", -1)).toList();
	}

	private static int col(List<String[]> t, String nombre) {
		return Arrays.asList(t.get(0)).indexOf(nombre);
	}

	// Un INSERT por fila que cumple, sin la columna 'quitar' (solo del stub)
	private static void volcar(StringBuilder sb, String verbo, String tabla, List<String[]> t, Predicate<String[]> usar, String quitar) {
		int q = col(t, quitar);
		UnaryOperator<String[]> sin = a -> IntStream.range(0, a.length).filter(j -> j != q).mapToObj(j -> a[j]).toArray(String[]::new);
		for (String[] f : t.subList(1, t.size()))
			if (usar.test(f)) sb.append(insertar(verbo, tabla, sin.apply(t.get(0)), sin.apply(f)));
	}

	private static String insertar(String verbo, String tabla, String[] cols, String[] fila) {
		StringJoiner v = new StringJoiner(", ");
		for (String s : fila) v.add(valor(s));
		return verbo + " INTO " + tabla + " (" + String.join(", ", cols) + ") VALUES (" + v + ");\n";
	}

	// Números sin comillas (sin ceros a la izquierda: '01' sigue texto), texto entre comillas, vacío = NULL
	private static String valor(String s) {
		if (s.isEmpty()) return "NULL";
		return s.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?") ? s : "'" + s.replace("'", "''") + "'";
	}

	private static Map<String, String> parametros(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null) for (String par : q.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(par.substring(0, i), UTF_8), URLDecoder.decode(par.substring(i + 1), UTF_8));
		}
		return m;
	}

	private void archivo(HttpExchange ex, String nombre, String tipo) throws IOException {
		File f = new File(datos, nombre);
		if (f.isFile()) responder(ex, 200, tipo, Files.readAllBytes(f.toPath()));
		else texto(ex, 404, "No encontrado");
	}

	private static void texto(HttpExchange ex, int codigo, String texto) throws IOException {
		responder(ex, codigo, "text/plain; charset=utf-8", texto.getBytes(UTF_8));
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length);
		ex.getResponseBody().write(cuerpo);
	}

	// java stubs/ServidorEncuestas.java [puerto], desde la raíz del proyecto; termina al matarlo
	public static void main(String[] args) throws Exception {
		File recibidos = Files.createTempDirectory("recibidos").toFile();
		int puerto = new ServidorEncuestas(new File("stubs/datos"), recibidos).iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Proxy HTTPS: 127.0.0.1:" + puerto + "\nRecibidos: " + recibidos);
	}
}
