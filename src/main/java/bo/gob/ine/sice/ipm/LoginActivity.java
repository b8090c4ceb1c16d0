/*
 * Startup screen: when Usuario reports a session user id above zero it goes straight to
 * MainActivity; otherwise it shows login and download buttons. Login passes the trimmed user name
 * and the untrimmed password to Usuario.iniciarSesion. Download starts the inherited DownloadFile
 * task on Parametros.url plus the device serial and app version, and names "success" as the
 * follow-up step. That step converts the infix rules of flows, questions and rules to RPN.
 */
package bo.gob.ine.sice.ipm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import bo.gob.ine.sice.ipm.entidades.Flujo;
import bo.gob.ine.sice.ipm.entidades.Pregunta;
import bo.gob.ine.sice.ipm.entidades.Regla;
import bo.gob.ine.sice.ipm.entidades.Usuario;
import bo.gob.ine.sice.ipm.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ipm.herramientas.Movil;
import bo.gob.ine.sice.ipm.herramientas.Parametros;

import java.net.URL;

/**
 *
 *	Inicio: con una sesion abierta pasa al listado de establecimientos; si no, pide el usuario.
 *	Un dispositivo nuevo descarga aqui sus usuarios y la boleta.
 *
 */
public class LoginActivity extends ActionBarActivityDownload {
	private EditText txtLogin;
	private EditText txtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This check runs before setContentView, so with an open session no layout is inflated and
		// the activity closes at once.
		if (Usuario.getUsuario() > 0) {
			iniciar();
			return;
		}
		setContentView(R.layout.activity_login);
		getSupportActionBar().setTitle(" INE - IPM (" + Parametros.version + ")");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		txtLogin = (EditText) findViewById(R.id.txtLogin);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		findViewById(R.id.btnIngresar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the login is trimmed; spaces inside the password are kept as typed.
				if (Usuario.iniciarSesion(txtLogin.getText().toString().trim(), txtPassword.getText().toString()))
					iniciar();
				else
					errorMessage(null, "Error!", Html.fromHtml("Usuario o contraseña incorrectos."));
			}
		});
		findViewById(R.id.btnDescargar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startProgress();
					// Set before the task starts; the string matches the public method success
					// below.
					successMethod = "success";
					new DownloadFile().execute(new URL(Parametros.url + Movil.getSerie() + "&version=" + Parametros.version));
				} catch (Exception e) {
					errorMessage(null, "Error!", Html.fromHtml(e.getMessage()));
				}
			}
		});
	}

	private void iniciar() {
		startActivity(new Intent(this, MainActivity.class));
		// finish removes this screen, so Back from MainActivity does not return to the login.
		finish();
	}

	/**
	 * Actualiza las reglas de la boleta descargada
	 */
	public void success() {
		new Flujo().updateRegla();
		new Pregunta().updateRegla();
		new Regla().updateRegla();
		exitoMessage(null, "INE", Html.fromHtml("Se descargaron los usuarios y la boleta."));
	}
}
