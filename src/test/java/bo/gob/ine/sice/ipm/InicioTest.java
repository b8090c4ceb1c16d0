/*
 * Robolectric tests for the entry path: the login screen, downloading users and the form on a new
 * device, signing in and out, the about dialog, and leaving the app with a double back press. They
 * use the Prueba helpers, so each test starts with a fresh server stub and database.
 */
package bo.gob.ine.sice.ipm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import bo.gob.ine.sice.ipm.entidades.Usuario;

import org.junit.Test;

/**
 * Trabajos 1-3, 6, 16 y 19: inicio, descarga en un dispositivo nuevo, ingreso, cierre, acerca de
 * y salida.
 */
public class InicioTest extends Prueba {

	@Test
	public void dispositivoNuevoDescargaEIngresa() throws Exception {
		// Without a session the login screen stays open and starts nothing.
		LoginActivity login = abrir(LoginActivity.class, null);
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.txtLogin)).setText("ana");
		((EditText) login.findViewById(R.id.txtPassword)).setText("ana123");
		login.findViewById(R.id.btnIngresar).performClick();
		// Before any download the device has no users, so even ana's correct password is rejected.
		assertEquals("Usuario o contraseña incorrectos.", mensaje());

		MainActivity main = ingresar();
		assertEquals(" Índice de Precios al Consumidor (1.083)", main.getSupportActionBar().getTitle());
		// After ingresar downloads the data, ana signs in and her user id becomes 1.
		assertEquals(1, Usuario.getUsuario());
	}

	@Test
	public void contrasenaIncorrectaSeRechaza() throws Exception {
		ingresar();
		// Ends the session so the login screen asks again instead of going straight to the main
		// list.
		Usuario.cerrarSesion();
		LoginActivity login = abrir(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.txtLogin)).setText("ana");
		((EditText) login.findViewById(R.id.txtPassword)).setText("otra");
		login.findViewById(R.id.btnIngresar).performClick();
		assertEquals("Usuario o contraseña incorrectos.", mensaje());
		// A failed login leaves no active user, shown by id 0.
		assertEquals(0, Usuario.getUsuario());
	}

	@Test
	public void conSesionPasaDirectoYCerrarLaTermina() throws Exception {
		ingresar();
		LoginActivity login = abrir(LoginActivity.class, null);
		// With a session open, the login screen starts the main activity and finishes itself.
		MainActivity main = siguiente(login, MainActivity.class);
		assertTrue(login.isFinishing());
		menu(main, R.id.action_cerrar);
		assertTrue(main.isFinishing());
		assertEquals(0, Usuario.getUsuario());
	}

	@Test
	public void acercaDeYSalirConDosAtras() throws Exception {
		MainActivity main = ingresar();
		menu(main, R.id.action_about);
		// The about dialog shows the user's full name and the form version.
		assertTrue(mensaje(), mensaje().contains("Usuario: Ana Quispe"));
		assertTrue(mensaje(), mensaje().contains("Versión boleta: 2.1"));
		main.onBackPressed();
		// The first back press only warns and leaves the activity open, and the second one closes
		// it.
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
