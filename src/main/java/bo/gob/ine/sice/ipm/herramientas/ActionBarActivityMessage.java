package bo.gob.ine.sice.ipm.herramientas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Map;

/**
 * Base de las pantallas: los dialogos llaman de vuelta, por su nombre, a un metodo publico de la
 * actividad ("finish" es Activity.finish()) despues de dejar la eleccion en id, observation y
 * buttonPressed. Sin nombre no llaman a nada.
 */
public class ActionBarActivityMessage extends ActionBarActivity {
	protected Integer id;
	protected String observation;
	protected String buttonPressed;

	/**
	 * Llama al metodo publico sin argumentos de nombre method
	 */
	protected void callMethod(String method) {
		if (method == null)
			return;
		try {
			getClass().getMethod(method).invoke(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private DialogInterface.OnClickListener llamar(final String method) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callMethod(method);
			}
		};
	}

	private void mensaje(String method, String title, Spanned text) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text).setCancelable(false)
				.setPositiveButton("Aceptar", llamar(method)).show();
	}

	public void errorMessage(String method, String title, Spanned text) {
		mensaje(method, title, text);
	}

	public void exitoMessage(String method, String title, Spanned text) {
		mensaje(method, title, text);
	}

	public void informationMessage(String method, String title, Spanned text) {
		mensaje(method, title, text);
	}

	public void decisionMessage(String yesMethod, String noMethod, String title, Spanned text) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text).setCancelable(false)
				.setPositiveButton("Si", llamar(yesMethod)).setNegativeButton("No", llamar(noMethod)).show();
	}

	/**
	 * Pide un texto; deja en observation lo escrito y en buttonPressed "Aceptar" o "Cancelar", y
	 * llama al metodo en ambos casos.
	 */
	public void observationMessage(String method, Spanned text, String preset) {
		entrada(method, text, preset, InputType.TYPE_CLASS_TEXT, true);
	}

	/**
	 * Pide un numero en observation; llama al metodo al aceptar
	 */
	public void numeroMessage(String method, Spanned text, String preset) {
		entrada(method, text, preset, InputType.TYPE_CLASS_NUMBER, false);
	}

	private void entrada(final String method, Spanned text, String preset, int tipo, final boolean cancelar) {
		final EditText valor = new EditText(this);
		valor.setInputType(tipo);
		valor.setText(preset);
		DialogInterface.OnClickListener boton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonPressed = which == DialogInterface.BUTTON_POSITIVE ? "Aceptar" : "Cancelar";
				observation = valor.getText().toString();
				if (cancelar || which == DialogInterface.BUTTON_POSITIVE)
					callMethod(method);
			}
		};
		new AlertDialog.Builder(this).setMessage(text).setView(valor).setCancelable(false)
				.setPositiveButton("Aceptar", boton).setNegativeButton("Cancelar", boton).show();
	}

	/**
	 * Eleccion de una opcion; su llave queda en id
	 */
	public void selectionMessage(String method, Spanned title, Map<Integer, String> options, int selected) {
		seleccion(method, title, options, selected, null);
	}

	/**
	 * Eleccion de una opcion (en id) con un valor escrito, el periodo (en observation)
	 */
	public void selectionValueMessage(String method, Spanned title, Map<Integer, String> options, int selected) {
		seleccion(method, title, options, selected, new EditText(this));
	}

	private void seleccion(final String method, Spanned title, Map<Integer, String> options, int selected, final EditText valor) {
		final Integer[] llaves = options.keySet().toArray(new Integer[0]);
		int marcado = -1;
		for (int i = 0; i < llaves.length; i++)
			if (llaves[i] == selected)
				marcado = i;
		id = marcado < 0 ? null : llaves[marcado];
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(options.values().toArray(new String[0]), marcado, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						id = llaves[which];
						if (valor == null) {
							dialog.dismiss();
							callMethod(method);
						}
					}
				});
		if (valor != null) {
			valor.setHint("Periodo");
			builder.setView(valor).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					observation = valor.getText().toString();
					callMethod(method);
				}
			}).setNegativeButton("Cancelar", null);
		}
		builder.show();
	}
}
