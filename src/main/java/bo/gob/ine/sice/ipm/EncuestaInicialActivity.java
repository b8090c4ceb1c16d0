/*
 * Builds, fills and saves the first screen of questions for one informant at a given level, then
 * moves on in the survey flow. onCreate reads the informant id, level and parent id from the
 * intent and loads the questions of the current form at that level whose mostrar_ventana is 1. It
 * makes one PreguntaView per question in pregs and fills each from the stored row 1 answer when
 * there is one. guardar checks each view, creates or updates the Informante, writes one Encuesta
 * row per view, stores a summary of the answers as the informant's description and opens the next
 * informant screen through irInformante. The discard flag, set in onCreate, decides whether the
 * discard item is shown, and descartar marks the informant ANULADO.
 */
package bo.gob.ine.sice.ipm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ipm.entidades.Asignacion;
import bo.gob.ine.sice.ipm.entidades.Boleta;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.Flujo;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Permiso;
import bo.gob.ine.sice.ipm.entidades.Pregunta;
import bo.gob.ine.sice.ipm.entidades.Respuesta;
import bo.gob.ine.sice.ipm.entidades.Siguiente;
import bo.gob.ine.sice.ipm.entidades.Usuario;
import bo.gob.ine.sice.ipm.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ipm.preguntas.Abierta;
import bo.gob.ine.sice.ipm.preguntas.Cerrada;
import bo.gob.ine.sice.ipm.preguntas.Decimal;
import bo.gob.ine.sice.ipm.preguntas.Fecha;
import bo.gob.ine.sice.ipm.preguntas.Foto;
import bo.gob.ine.sice.ipm.preguntas.HoraMinuto;
import bo.gob.ine.sice.ipm.preguntas.MesAnio;
import bo.gob.ine.sice.ipm.preguntas.Multiple;
import bo.gob.ine.sice.ipm.preguntas.Numero;
import bo.gob.ine.sice.ipm.preguntas.PreguntaView;
import bo.gob.ine.sice.ipm.preguntas.Prioridad;
import bo.gob.ine.sice.ipm.preguntas.ValorTipo;

import java.util.Map;

public class EncuestaInicialActivity extends ActionBarActivityNavigator  {
	/**
	 * Id of the informant on screen; correlativo 0 means a new informant that guardar creates, and
	 * guardar replaces this field with the id returned by the save.
	 */
	private IdInformante idInformante;
	/**
	 * Level of the informant: 0 gets the Listado title with a coloured bar and saves through
	 * guardarLV, 1 saves with no parent, and any other value saves under idPadre.
	 */
	private int idNivel;
	/**
	 * Parent informant; its description replaces [NOMBRE] in question text, and it is stored as
	 * the parent only when its id_asignacion is above 0.
	 */
	private IdInformante idPadre;
	private Encuesta encuesta;
	/**
	 * One view per loaded question, in codigo_pregunta order; guardar takes index 0 as the
	 * informant code and index 1 as its description.
	 */
	private PreguntaView[] pregs;
	/**
	 * Becomes true once a question has a stored answer; onCreateOptionsMenu reads it to decide
	 * whether the discard item is visible.
	 */
	private boolean discard=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encuesta_inicial);

		// Tomar los parametros desde el anterior Activity
		Bundle bundle = getIntent().getExtras();
		this.idInformante = new IdInformante(bundle.getIntArray("IdInformante"));
		this.idNivel = bundle.getInt("IdNivel");
		this.idPadre = new IdInformante(bundle.getIntArray("IdPadre"));
		if (idNivel == 0) {
			getSupportActionBar().setTitle(" Listado");			
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd0000")));
		} else {
			getSupportActionBar().setTitle(" Encuesta");
		}
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		encuesta = new Encuesta();
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_encuesta_inicial);

		Pregunta pregunta = new Pregunta();
		// Only questions of the current form (Boleta.getBoleta()) at this level are loaded; if
		// none match, an error message is shown instead of the form.
		if (pregunta.abrir("id_boleta = " + Boleta.getBoleta()
				+ " AND id_nivel = " + idNivel
				+ " AND mostrar_ventana = 1", "codigo_pregunta")) {
			if (pregunta.get_instruccion() != null) {
				// This runs once before the loop, so only the first question's instruction is
				// shown, as an information dialog.
				informationMessage(null, "Lea con atención.", Html.fromHtml(pregunta.get_instruccion()));
			}
			// The array is sized from the row count, and a do-while is used because a successful
			// abrir is already on the first row.
			pregs = new PreguntaView[pregunta.count()];
			int i = 0;
			do {
				String preg = pregunta.get_pregunta();
				Informante informante = new Informante();
				// When the parent informant can be opened, [NOMBRE] in the question text becomes
				// its description in italics; otherwise the placeholder stays as it is.
				if (informante.abrir(idPadre)) {
					preg = preg.replace("[NOMBRE]", "<i>"+informante.get_descripcion()+"</i>");
				}
				informante.free();
				// The question type picks the view class: text and number types also get longitud,
				// list types get their answer map from Respuesta.getRespuestas, and any other type
				// creates no view and leaves pregs[i] null.
				switch (pregunta.get_id_tipo()) {
				case Abierta:
					pregs[i] = new Abierta(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Numero:
					pregs[i] = new Numero(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Decimal:
					pregs[i] = new Decimal(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Fecha:
					pregs[i] = new Fecha(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, pregunta.get_codigo_especial());
					break;
				case MesAnio:
					pregs[i] = new MesAnio(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, pregunta.get_codigo_especial());
					break;
				case HoraMinuto:
					pregs[i] = new HoraMinuto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, pregunta.get_codigo_especial());
					break;
				case ValorTipo:
					Map<Integer, String> respuestas_vt = Respuesta.getRespuestas(pregunta.get_id_pregunta());
					pregs[i] = new ValorTipo(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, respuestas_vt, pregunta.get_codigo_especial());
					break;
				case Cerrada:
					Map<Integer, String> respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
					pregs[i] = new Cerrada(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, respuestas, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
					break;
				case Multiple:
					Map<Integer, String> respuestas_m = Respuesta.getRespuestas(pregunta.get_id_pregunta());
					pregs[i] = new Multiple(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, respuestas_m, pregunta.get_codigo_especial());
					break;
				case Prioridad:
					Map<Integer, String> respuestas_p = Respuesta.getRespuestas(pregunta.get_id_pregunta());
					pregs[i] = new Prioridad(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, respuestas_p, pregunta.get_codigo_especifique(), pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Fotografia:
					// The photo view gets the current informant's id when that informant can be
					// opened, and 0 otherwise.
					if (informante.abrir(idInformante)) {
						pregs[i] = new Foto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, informante.get_id());
					} else {
						pregs[i] = new Foto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), preg, 0);
					}
					informante.free();
					break;
				default:
					break;
				}
				// Restores the saved row 1 answer for this informant and question: ValorTipo and
				// Cerrada restore the chosen answer id, Multiple and Prioridad the code, then
				// every type gets its text, observation and status.
				if (encuesta.abrir(idInformante.where()	+ " AND id_pregunta = "
						+ pregunta.get_id_pregunta() + " AND fila = 1", null)) {
					try {
						switch (pregunta.get_id_tipo()) {
						case ValorTipo:
						case Cerrada:
							pregs[i].setIdResp(encuesta.get_id_respuesta());
							break;
						case Multiple:
						case Prioridad:
							pregs[i].setCodResp(encuesta.get_codigo_respuesta());
							break;
						default:
							break;
						}
						pregs[i].setResp(encuesta.get_respuesta());
						pregs[i].setObservacion(encuesta.get_observacion());
						pregs[i].setEstado(encuesta.get_apiestado());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A stored answer means the informant already has data, so the menu is rebuilt
					// to show the discard action.
					this.discard = true;
					invalidateOptionsMenu();
				}
				// The same encuesta object is reused for every question and later for saving, so
				// it is freed after each lookup.
				encuesta.free();
				l.addView(pregs[i]);
				i++;
			} while (pregunta.siguiente());
			// Index 0 is always filled here because abrir succeeded before the loop.
			pregs[0].setFocus();
		} else {
			errorMessage("finish", "Error!", Html.fromHtml("No se encontraron preguntas."));
		}
		pregunta.free();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Como en EncuestaActivity: el resultado llega a las vistas, p. ej. la de fotografia
		for (PreguntaView p : pregs)
			p.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_encuesta_inicial, menu);
		// At level 1 a user whose group lacks the boleta permission never sees discard; in every
		// other case it shows only after onCreate found stored answers.
		if (this.idNivel == 1 && !Permiso.tienePermiso(Usuario.getGrupo(), "boleta")) {
			MenuItem action_discard = menu.findItem(R.id.action_discard);
			action_discard.setVisible(false);
		} else {
			if (!this.discard) {
				MenuItem action_discard = menu.findItem(R.id.action_discard);
				action_discard.setVisible(false);
			}
		}
		return true;
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno=true;
		switch (item.getItemId()) {
		// Discard only asks for confirmation here; the informant is marked by descartar.
		case R.id.action_discard:
			decisionMessage("descartar", null, "¿Desea borrar?", Html.fromHtml("Se perdera la información."));
			break;
		case R.id.action_next:
			guardar();
			break;
		case R.id.action_previous:
			// Previous goes to the screen of the informant's own informador when the informant
			// exists, and to the assignment's informador for a new informant (correlativo 0) or
			// one that cannot be opened.
			Asignacion asignacion = new Asignacion();
			asignacion.abrir(idInformante.id_asignacion);
			if (this.idInformante.correlativo == 0) {
				irInformante(asignacion.get_id_informador(), this.idNivel, this.idPadre);
			} else {
				Informante informante = new Informante();
				if (informante.abrir(idInformante)) {
					irInformante(informante.get_id_informador(), this.idNivel, this.idPadre);
				} else {
					irInformante(asignacion.get_id_informador(), this.idNivel, this.idPadre);
				}
				informante.free();
			}
			asignacion.free();
			finish();
			break;
		default:
			retorno=super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}
	
	/**
	 * Marks the informant ANULADO instead of deleting it, then returns to the assignment's
	 * informador screen.
	 */
	public void descartar(){
		Informante informante = new Informante();
		if (informante.abrir(this.idInformante)) {
			// A level 2 informant whose codigo parses to 1 is refused; a codigo that is not a
			// number throws here.
			if (informante.get_id_nivel() == 2 && Integer.parseInt(informante.get_codigo()) == 1) {
				errorMessage(null, "Error!", Html.fromHtml("No puede eliminar al Jefe de hogar."));
				informante.free();
			} else {
				informante.editar();
				informante.set_apiestado(Estado.ANULADO);
				informante.guardar();
				informante.free();
				irInformante(Asignacion.get_informador(idInformante.id_asignacion),	idNivel, idPadre);
				finish();
			}
		} else {
			errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
			informante.free();
		}
	}

	/**
	 * Validates every view, saves the informant and one Encuesta row per view, then moves to the
	 * next screen; any exception ends in the last catch, which shows its message.
	 */
	public void guardar() {
		try {
			for (PreguntaView p : pregs) {
				// Views marked NOAPLICA, SENIEGA or NOSABE skip all checks, so they can be saved
				// without a value.
				if (p.getEstado() != Estado.NOAPLICA
						&& p.getEstado() != Estado.SENIEGA
						&& p.getEstado() != Estado.NOSABE) {
					// A code of -1 or -1.0 counts as no value; the first such view stops the save
					// and gets focus.
					if (p.getCodResp().equals("-1")
							|| p.getCodResp().equals("-1.0")) {
						errorMessage(null, "Error!", Html.fromHtml("Debe introducir/seleccionar un valor."));
						p.setFocus();
						return;
					} else {
						if (p instanceof Numero || p instanceof Decimal) {
							Pregunta pregunta = new Pregunta();
							if (pregunta.abrir(p.getId())) {
								try {
									// A bound counts only when it is above 0: with minimo 0 and
									// maximo 120, the value 150 fails, while 0 to 120 and any
									// negative pass; a value that does not parse gets the same
									// range message.
									if (Float.parseFloat(p.getCodResp()) < pregunta
											.get_minimo()
											&& pregunta.get_minimo() > 0
											|| Float.parseFloat(p.getCodResp()) > pregunta
													.get_maximo()
											&& pregunta.get_maximo() > 0) {
										errorMessage(null, "Error!", Html.fromHtml(String.format("El valor debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo())));
										p.setFocus();
										return;
									}
								} catch (Exception excepcion) {
									errorMessage(
											null,
											"Error!",
											Html.fromHtml(String.format("El valor debe estar entre %d y %d",
													pregunta.get_minimo(),
													pregunta.get_maximo())));
									p.setFocus();
									return;
								}
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No existe la pregunta."));
								return;
							}
						} else if (p instanceof Abierta) {
							Pregunta pregunta = new Pregunta();
							if (pregunta.abrir(p.getId())) {
								// For open questions the response code is parsed as a number and
								// checked against minimo only; if it does not parse, the outer
								// catch shows the exception message.
								if (Float.parseFloat(p.getCodResp()) < pregunta
										.get_minimo()
										&& pregunta.get_minimo() > 0) {
									errorMessage(
											null,
											"Error!",
											Html.fromHtml(String.format(
													"La longitud debe ser %d",
													pregunta.get_minimo())));
									p.setFocus();
									return;
								}
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No existe la pregunta."));
								return;
							}
						}
					}
				}
			}
			Informante informante = new Informante();
			boolean nuevo = false;
			// With correlativo 0, nuevo() starts an insert; otherwise the existing informant is
			// opened and editar() must succeed, and if neither works nothing is saved.
			if (idInformante.correlativo == 0) {
				nuevo = informante.nuevo();
			} else {
				informante.abrir(idInformante);
			}
			if (nuevo || informante.editar()) {
				informante.set_id_informante(this.idInformante);
				informante.set_id_usuario(Usuario.getUsuario());
				if (this.idPadre.id_asignacion > 0) {
					informante.set_id_informante_padre(this.idPadre);
				}
				informante.set_id_nivel(this.idNivel);
				// The first two questions give the informant its code and a first description; the
				// description is replaced later by the answer summary.
				informante.set_codigo(pregs[0].getResp());
				informante.set_descripcion(pregs[1].getResp());
				// usucre is set only on insert and usumod only on update.
				if (nuevo) {
					informante.set_usucre(Usuario.getLogin());
				} else {
					informante.set_usumod(Usuario.getLogin());
				}
				// Level 0 saves a listing row under the assignment, level 1 saves without a
				// parent, and deeper levels save under idPadre. A null result is reported as a
				// failed save, and the id held before it is kept for back and previous.
				IdInformante anterior = idInformante;
				switch (this.idNivel) {
				case 0:
					idInformante = informante.guardarLV(idInformante.id_asignacion);
					break;
				case 1:
					idInformante = informante.guardar();
					break;
				default:
					idInformante = informante.guardar(idPadre);
					break;
				}
				if (idInformante != null) {
					String resumen = "";
					for (PreguntaView p : pregs) {
						// Row 1 of each question is updated or inserted under the id returned by
						// the save, so a new informant's answers use its new correlativo.
						if (this.encuesta.abrir(idInformante.where() + " AND id_pregunta = " + p.getId() + " AND fila = 1",	null)) {
							this.encuesta.editar();
							this.encuesta.set_usumod(Usuario.getLogin());
						} else {
							this.encuesta.nuevo();
							this.encuesta.set_usucre(Usuario.getLogin());
						}
						this.encuesta.set_id_encuesta(new IdEncuesta(
								idInformante.id_asignacion,
								idInformante.correlativo, p.getId(), 1));
						this.encuesta.set_id_respuesta(p.getIdResp());
						this.encuesta.set_codigo_respuesta(p.getCodResp());
						this.encuesta.set_respuesta(p.getResp());
						this.encuesta.set_observacion(p.getObservacion());
						this.encuesta.set_apiestado(p.getEstado());
						this.encuesta.guardar();
						// Answers with codes 997, 998 and 999 are left out of the summary, and the
						// rest are joined with a trailing space, so answers A and B give "A B ".
						if (!p.getCodResp().equals("997")
								&& !p.getCodResp().equals("998") && !p.getCodResp().equals("999")) {
							resumen += p.getResp() + " ";
						}
					}
					// finish() only asks the activity to close; the code below still runs and
					// opens the next screen.
					finish();
					this.encuesta.free();
					// The summary replaces the description that was taken from pregs[1].
					if (informante.abrir(idInformante)) {
						if (informante.editar()) {
							informante.set_descripcion(resumen);
							informante.guardar();
						}
					}
					// Flujo.siguiente finds the next question from the last answered one; the flow
					// moves on only when idSiguiente is above 0 and that question exists.
					int ultima = Encuesta.ultima(idInformante);
					Flujo flujo = new Flujo();
					Siguiente siguiente = flujo.siguiente(idInformante, ultima);
					if (siguiente.idSiguiente > 0) {
						Pregunta pregunta = new Pregunta();
						if (pregunta.abrir(siguiente.idSiguiente)) {
							if (informante.abrir(idInformante)) {
								// With no informador set on the informant, the assignment's
								// informador is used.
								if (informante.get_id_informador() == null) {
									irInformante(Asignacion.get_informador(idInformante.id_asignacion),	idNivel, idPadre);
								} else {
									irInformante(informante.get_id_informador(), idNivel, idPadre);
								}
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
							}
							finish();
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
						}
						pregunta.free();
					} else {
						// A next question id of 0 or below is reported as an unexpected end.
						errorMessage(null, "Error!", Html.fromHtml("Final inesperado."));
					}
				} else {
					idInformante = anterior;
					errorMessage(null, "Error!", Html.fromHtml("No se pudo guardar."));
				}
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el informante."));	
			}
			informante.free();
		} catch (Exception excepcion) {
			errorMessage(null, "Error!", Html.fromHtml(excepcion.getMessage()));
		}
	}

	@Override
	public void onBackPressed() {
		Asignacion asignacion = new Asignacion();
		asignacion.abrir(idInformante.id_asignacion);
		irInformante(asignacion.get_id_informador(), this.idNivel, this.idPadre);
		asignacion.free();
		finish();
	}

}
