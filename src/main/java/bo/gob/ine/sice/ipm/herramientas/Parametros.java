/*
 * Central settings for the app: server endpoints built from one host name, the app version and
 * font sizes. A static initializer runs once, on the class's first non-constant use. It reads
 * screen density and size from the application context and rescales the five font sizes to the
 * screen. MyApplication.getContext() must therefore be available before den or any font field is
 * read.
 */
package bo.gob.ine.sice.ipm.herramientas;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import bo.gob.ine.sice.ipm.MyApplication;

public class Parametros {
	public static final String host = "encuestas.example";
	/**
	 * Every endpoint is concatenated from host, so changing host moves all of them.
	 */
	public static final String urlService = "https://" + host + "/ipm/index.php/service/";
	public static final String urlAsig = "https://" + host + "/ipm/index.php/export/asignacion?serie=";
	public static final String url = "https://" + host + "/ipm/index.php/export?serie=";
	public static final String urlBoletas = "https://" + host + "/ipm/index.php/export/boletas?serie=";
	public static final String urlUpload = "https://" + host + "/ipm/index.php/sqlite/zip";
	public static final String urlUsuario = "https://" + host + "/ipm/index.php/inicio/crear";
	public static final String urlFotografia = "https://" + host + "/ipm/index.php/imagen/image1?id=";
	public static final String urlMap = "https://" + host + "/ipm/download/bolivia.map";
	public static final String urlApk = "https://" + host + "/ipm/download/ipm.apk";
	
	/**
	 * Screen density; 1 is only the value before the static block replaces it.
	 */
	public static float den = 1;
	/**
	 * Base font sizes; after the static block they hold the scaled values.
	 */
	public static float fontList = 18;
	public static float fontPreg = 18;
	public static float fontResp = 16;
	public static float fontObsv = 14;
	public static float fontAyud = 14;
	public static String version = "1.083";
	
	static{
		Context context;
		WindowManager wm;
		int TAM;
		float ESC;
		
		context = MyApplication.getContext();		
		den = context.getResources().getDisplayMetrics().density;
		
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final Point outSize = new Point();
		display.getSize(outSize);
		// Taking the shorter side in pixels makes the result independent of orientation.
		if(outSize.x > outSize.y)
			TAM = outSize.y;
		else
			TAM = outSize.x;

		// scale fonts by the square root of the shorter screen side (in dp) relative to 300
		ESC = TAM/300.0f/den;

		// Example: a 1080 px short side at density 3 is 360 dp, giving ESC 1.2 and a square root
		// of about 1.095, so fontList 18 becomes about 19.7. The square root softens both the
		// growth on large screens and the shrink on small ones.
		fontList = (float) (fontList * Math.pow(ESC, 0.5));
		fontPreg = (float) (fontPreg * Math.pow(ESC, 0.5));
		fontResp = (float) (fontResp * Math.pow(ESC, 0.5));
		fontObsv = (float) (fontObsv * Math.pow(ESC, 0.5));
		fontAyud = (float) (fontAyud * Math.pow(ESC, 0.5));
	}
}
