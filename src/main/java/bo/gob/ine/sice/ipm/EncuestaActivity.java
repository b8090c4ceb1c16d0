/*
 * Shows one survey question at a time for an informant and moves through the questionnaire as the
 * user goes forward or back. dibujarPregunta builds a question view from the stored question
 * definition and fills it with any saved answer. guardar and anterior write the view's answer back
 * through Encuesta, then Flujo picks the next or previous question. The shared position lives in
 * idEncuesta (assignment, correlativo, informant, question, row), idNivel and informante. Each
 * move updates these before the layout is cleared and redrawn. A move to a question on another
 * level can switch to a child or parent informant, or leave for the informant list. Leaving always
 * stops the GPS first.
 */
package bo.gob.ine.sice.ipm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.entidades.Asignacion;
import bo.gob.ine.sice.ipm.entidades.Cotizacion;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Flujo;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Pregunta;
import bo.gob.ine.sice.ipm.entidades.Respuesta;
import bo.gob.ine.sice.ipm.entidades.Seccion;
import bo.gob.ine.sice.ipm.entidades.Siguiente;
import bo.gob.ine.sice.ipm.entidades.TipoPregunta;
import bo.gob.ine.sice.ipm.entidades.Usuario;
import bo.gob.ine.sice.ipm.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ipm.herramientas.Gps;
import bo.gob.ine.sice.ipm.herramientas.Parametros;
import bo.gob.ine.sice.ipm.preguntas.Abierta;
import bo.gob.ine.sice.ipm.preguntas.Autocompletar;
import bo.gob.ine.sice.ipm.preguntas.Cerrada;
import bo.gob.ine.sice.ipm.preguntas.CerradaBucle;
import bo.gob.ine.sice.ipm.preguntas.CerradaInformante;
import bo.gob.ine.sice.ipm.preguntas.Decimal;
import bo.gob.ine.sice.ipm.preguntas.Fecha;
import bo.gob.ine.sice.ipm.preguntas.Formula;
import bo.gob.ine.sice.ipm.preguntas.Foto;
import bo.gob.ine.sice.ipm.preguntas.HoraMinuto;
import bo.gob.ine.sice.ipm.preguntas.MesAnio;
import bo.gob.ine.sice.ipm.preguntas.Multiple;
import bo.gob.ine.sice.ipm.preguntas.Numero;
import bo.gob.ine.sice.ipm.preguntas.Precio;
import bo.gob.ine.sice.ipm.preguntas.PreguntaView;
import bo.gob.ine.sice.ipm.preguntas.Prioridad;
import bo.gob.ine.sice.ipm.preguntas.ValorTipo;

import java.util.Map;

public class EncuestaActivity extends ActionBarActivityNavigator{
	
	/**
	 * Holds only the current question's views; every navigation step empties it before
	 * dibujarPregunta adds the new ones.
	 */
	private LinearLayout layout;
	/**
	 * Key of the answer being shown; id_pregunta, fila and the informant inside it are rewritten
	 * on every move, and guardar and anterior build their Encuesta keys from it.
	 */
	private IdEncuesta idEncuesta;
	/**
	 * One record object reused by drawing, saving and going back; each use opens it and frees it,
	 * except that a guardar warning leaves it open so pasarObservado can save it.
	 */
	private Encuesta encuesta;
	/**
	 * View of the current question, replaced on each draw; saving, going back, notes and activity
	 * results all read from or forward to it.
	 */
	private PreguntaView preg;
	private Gps gps;
	/**
	 * Level of the question on screen; siguiente compares it with the next question's level to
	 * decide whether the informant changes.
	 */
	private int idNivel;
	/**
	 * Last result of Flujo.siguiente, kept in the saved state so it survives the activity being
	 * recreated.
	 */
	private Siguiente idSiguiente;
	private Informante informante;
	
	public EncuestaActivity(){
		// Created in the constructor so onCreate can check isActive before anything else uses it.
		this.gps=new Gps();
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encuesta);
        getSupportActionBar().setTitle(" Encuesta");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        layout= (LinearLayout) findViewById(R.id.layoutEncuesta);
        this.encuesta= new Encuesta();
        Bundle bundle=this.getIntent().getExtras();
        // A null state means a fresh launch, so the position comes from the intent extras;
        // otherwise it comes from the keys written by onSaveInstanceState, so a question reached
        // by navigation survives recreation.
        if(savedInstanceState==null){
        	this.idEncuesta=new IdEncuesta(bundle.getIntArray("IdEncuesta"));
        	this.idNivel=bundle.getInt("IdNivel");
        	this.idSiguiente=new Siguiente();
        }else{
        	this.idEncuesta=new IdEncuesta(savedInstanceState.getIntArray("IdEncuesta"));
        	this.idNivel=savedInstanceState.getInt("IdNivel");
        	this.idSiguiente=new Siguiente(savedInstanceState.getIntArray("IdSiguiente"));
        }
        // The informant must be open before drawing, because the header and several question types
        // read its description, level and ids.
        this.informante=new Informante();
        this.informante.abrir(this.idEncuesta.getIdInformante());
        this.dibujarPregunta();
        // Request code 1 is also checked in onActivityResult, which reopens the location settings
        // as long as the GPS stays off.
        if (!this.gps.isActive()){
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent,1);
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle state){
		super.onSaveInstanceState(state);
		// The keys must match the ones onCreate reads back.
		state.putIntArray("IdEncuesta", idEncuesta.toArray());
		state.putInt("IdNivel",idNivel);
		state.putIntArray("IdSiguiente", this.idSiguiente.toArray());
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu){ 
		getMenuInflater().inflate(R.menu.menu_encuesta, menu);
        return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		// Handled items return true; any other item is passed to the base class and its result
		// returned.
		boolean resp=true;
		switch (item.getItemId()){
			case R.id.action_next:
				guardar();
				break;
			case R.id.action_previous:
				anterior();
				break;
			case R.id.action_nota:
				// The name "observar" matches the method below that copies the typed note into the
				// question view when the dialog is accepted.
				observationMessage("observar", Html.fromHtml("Introduzca la observación:"), this.preg.getObservacion());
				break;
			case R.id.action_resumen:
				resumen();
				break;
			default:
				resp= super.onOptionsItemSelected(item);
		}
		
        return resp;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the location settings screen; it is relaunched until the GPS reports active.
		if (requestCode==1){
			if (!this.gps.isActive()){
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,1);
			}
		}
		// Every result is also handed to the current question view, for example a photo capture; a
		// failure there is only printed.
		try{
			this.preg.onActivityResult(requestCode, resultCode, data);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the question by id, adds the section title, adds the informant's name and age below
	 * level 1, shows any instruction, fills placeholders in the text, builds the view for the
	 * question type and loads the stored answer.
	 */
	private void dibujarPregunta(){
		Pregunta pregunta=new Pregunta();
		if (pregunta.abrir("id_pregunta = "+this.idEncuesta.id_pregunta, null)){
			Seccion seccion= new Seccion();
			if (seccion.abrir(pregunta.get_id_seccion())){
				TextView modulo=new TextView(this);
				modulo.setText(Html.fromHtml(seccion.get_seccion()));
				modulo.setTextSize(Parametros.fontPreg);
				modulo.setTextColor(Color.parseColor("#006600"));
				this.layout.addView(modulo);
			}
			seccion.free();
			// The question's own level overrides the value from the intent or saved state.
			this.idNivel=pregunta.get_id_nivel();
			if (this.idNivel>1){
				TextView informanteTextView=new TextView(this);
				// The age is read from this variable at row 1; when it has no value, only the name
				// is shown.
				String edad= Encuesta.obtenerValor(this.idEncuesta.getIdInformante(), "HS03_0003_1", 1);
				if (edad==null)
					informanteTextView.setText(Html.fromHtml("<b>Nombre:</b> "+ this.informante.get_descripcion()));
				else
					informanteTextView.setText(Html.fromHtml("<b>Nombre:</b> "+ this.informante.get_descripcion() + "<br><b>Edad:</b> "+ edad));
				informanteTextView.setTextSize(Parametros.fontPreg);
				informanteTextView.setTextColor(Color.parseColor("#006600"));
				this.layout.addView(informanteTextView);
			}
			if (pregunta.get_instruccion()!=null)
				this.informationMessage(null,"Lea con atención.", Html.fromHtml(pregunta.get_instruccion()));
			String p=pregunta.get_pregunta();
			
			// Price questions get the informant description and the current row number, so row 3
			// turns "[FILA]" into "3".
			if (pregunta.get_id_tipo()==TipoPregunta.Precio){
				p=p.replace("[DESCRIPCION]", this.informante.get_descripcion());
				p=p.replace("[FILA]", String.valueOf(this.idEncuesta.fila));
			}
			
			String variable=pregunta.get_variable();
			if (variable!=null){
				// A variable of the form condition?A:B picks the text by evaluating the condition.
				// If evaluar returns 1.0, [NOMBRE] becomes A; if it returns 0, [NOMBRE] becomes B.
				if (variable.contains("?")){
					String[] part=variable.split("\\?");
					String[] sino=part[1].split(":");
					if (Encuesta.evaluar(part[0], this.idEncuesta.getIdInformante(), this.idEncuesta.fila, pregunta.get_codigo_pregunta(), null, null)>0)
						p=p.replace("[NOMBRE]", sino[0]);
					else
						p=p.replace("[NOMBRE]", sino[1]);
					// An optional third part names a variable. Its value, once answered, replaces a
					// [NOMBRE] that the chosen text itself carried.
					String valor=sino.length==3 ? Encuesta.obtenerValor(this.idEncuesta.getIdInformante(), sino[2].trim(), this.idEncuesta.fila) : null;
					if (valor!=null)
						p=p.replace("[NOMBRE]", valor);
				}else{
					// A plain variable name takes its answer at the current row, and falls back to
					// row 1 when that row has none.
					String val=Encuesta.obtenerValor(this.idEncuesta.getIdInformante(), variable, this.idEncuesta.fila);
					if (val!=null)
						p=p.replace("[NOMBRE]", val);
					else{
						val=Encuesta.obtenerValor(this.idEncuesta.getIdInformante(), variable, 1);
						if (val!=null)
							p=p.replace("[NOMBRE]", val);
					}
				}
			}
			// Maps each question type to its view class; Catalogo and Autocompletar share the same
			// view.
			switch (pregunta.get_id_tipo()){
				case Catalogo:
				case Autocompletar:
					preg=new Autocompletar(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, pregunta.get_catalogo(),pregunta.get_codigo_especial());
					break;
				case Cerrada:
					Map<Integer, String> respuestas=Respuesta.getRespuestas(pregunta.get_id_pregunta());
					preg=new Cerrada(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, respuestas,pregunta.get_codigo_especifique(),pregunta.get_codigo_especial());
					break;
				case ValorTipo:
					Map<Integer, String> respuestas_vt=Respuesta.getRespuestas(pregunta.get_id_pregunta());
					preg=new ValorTipo(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, respuestas_vt,pregunta.get_codigo_especial());
					break;
				case Abierta:
					preg=new Abierta(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,pregunta.get_longitud(),pregunta.get_codigo_especial());
					break;
				case Numero:
					preg=new Numero(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,pregunta.get_longitud(),pregunta.get_codigo_especial());
					break;
				case Decimal:
					preg=new Decimal(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,pregunta.get_longitud(),pregunta.get_codigo_especial());
					break;
				case Precio:
					// A price view receives the informant's last state and the RPN formula;
					// guardar later evaluates that formula to show the computed value in a
					// warning.
					preg=new Precio(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, Informante.getUltimoEstado(this.idEncuesta.getIdInformante()),pregunta.get_longitud(),pregunta.get_codigo_especial(), pregunta.get_rpn_formula());
					break;
				case Multiple:
					Map<Integer, String> respuestas_m= Respuesta.getRespuestas(pregunta.get_id_pregunta());
					preg=new Multiple(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, respuestas_m,pregunta.get_codigo_especial());
					break;
				case Prioridad:
					Map<Integer, String> respuestas_p= Respuesta.getRespuestas(pregunta.get_id_pregunta());
					preg=new Prioridad(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, respuestas_p,pregunta.get_codigo_especifique(),
							pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Fecha:
					preg=new Fecha(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,pregunta.get_codigo_especial());
					break;
				case MesAnio:
					preg=new MesAnio(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,pregunta.get_codigo_especial());
					break;
				case HoraMinuto:
					preg=new HoraMinuto(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,pregunta.get_codigo_especial());
					break;
				case Informante:
					Map<Long, String> informantes;
					// For a level 2 informant the choices come from its parent informant;
					// otherwise they come from the current informant.
					if (this.informante.get_id_nivel()==2)
						informantes= Informante.getRespuestas(this.informante.get_id_informante_padre());
					else 
						informantes= Informante.getRespuestas(this.informante.get_id_informante());
					preg= new CerradaInformante(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, informantes,pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
					break;
				case Bucle:
					Map<Long, String> respuestas_b=Encuesta.getRespuestas(this.informante.get_id_informante(), pregunta.get_variable_bucle());
					preg=new CerradaBucle(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, respuestas_b,pregunta.get_codigo_especifique(),pregunta.get_codigo_especial());
					break;
				case Formula:
					// The formula is evaluated for the current informant and row, and the
					// informant's prices are passed to the view with it.
					Float val= Encuesta.evaluar(pregunta.get_rpn_formula(), this.idEncuesta.getIdInformante(), this.idEncuesta.fila, "",null,null);
					Float[] valores=Cotizacion.getPrecios(this.informante.get_id());
					this.preg=new Formula(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p,val,valores);
					break;
				case Fotografia:
					// The photo id joins informant and question; informant 12 and question 45 give
					// 12*1000+45 = 12045.
					this.preg=new Foto(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p, this.informante.get_id()*1000+this.idEncuesta.id_pregunta);
					break;
				case Gps:
					this.preg=new bo.gob.ine.sice.ipm.preguntas.Gps(this, pregunta.get_id_pregunta(),pregunta.get_id_seccion(),pregunta.get_codigo_pregunta(),p);
					break;
			}
			// A stored record for this key means the question was answered before, so its values
			// are loaded into the new view.
			if (this.encuesta.abrir(this.idEncuesta.where(),null)){
				try{
					// Single-choice types restore the answer id, coded types restore the answer
					// code, and every type then restores the text, note and state.
					switch (pregunta.get_id_tipo()){
						case Cerrada:
						case ValorTipo:
						case Informante:
						case Bucle:
							this.preg.setIdResp(this.encuesta.get_id_respuesta());
							break;
						case Catalogo:
						case Autocompletar:
						case Multiple:
						case Prioridad:
							this.preg.setCodResp(this.encuesta.get_codigo_respuesta());
							break;
						default:
							break;
					}
					this.preg.setResp(this.encuesta.get_respuesta());
					this.preg.setObservacion(this.encuesta.get_observacion());
					this.preg.setEstado(this.encuesta.get_apiestado());
					// The row is taken from the stored record, so it replaces the row the
					// navigation supplied.
					this.idEncuesta.fila= this.encuesta.get_id_encuesta().fila;
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			// Freed here so guardar and anterior start by reopening the record themselves.
			this.encuesta.free();
			this.layout.addView(this.preg);
		}else{
			this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
		}
	}
	
	/**
	 * Opens the informant's summary, then stops the GPS and closes this screen.
	 */
	public void resumen(){
		this.irResumen(this.idEncuesta.getIdInformante(), 0);
		this.gps.stop();
		this.finish();
	}
	
	/**
	 * Only an accepted dialog changes the note, and the text stays in the view until guardar or
	 * anterior stores it.
	 */
	public void observar(){
		if (this.buttonPressed.equals("Aceptar"))
			this.preg.setObservacion( this.observation);
	}
	
	/**
	 * Runs after a validation warning. Accepting with a note longer than three characters saves
	 * the record that guardar left open and moves on; "ok" (2 characters) is not enough, and the
	 * record is freed while the screen stays on the question.
	 */
	public void pasarObservado(){
		if (this.buttonPressed.equals("Aceptar") && this.observation.length()>3){
			this.encuesta.set_observacion( this.observation);
			this.encuesta.guardar();
			this.siguiente();
		}else{
			this.encuesta.free();
		}
	}
	
	/**
	 * Edits an existing record, stamping the modifying user and the time in epoch seconds, or
	 * creates one keyed by the view's question id. It then copies the answer in and saves only
	 * when isValid returns "Ok".
	 */
	private void guardar(){
		try{
			if (this.encuesta.abrir(this.idEncuesta.where(),null)){
				this.encuesta.editar();
				this.encuesta.set_usumod(Usuario.getLogin());
				this.encuesta.set_fecmod(System.currentTimeMillis()/1000);
			}else{
				this.encuesta.nuevo();
				this.encuesta.set_id_encuesta( new IdEncuesta(this.idEncuesta.id_asignacion, this.idEncuesta.correlativo,  this.preg.getId(), this.idEncuesta.fila));
				this.encuesta.set_usucre(Usuario.getLogin());
				this.encuesta.set_feccre(System.currentTimeMillis()/1000);
				// Only a new price answer needs a location; with the GPS off the record is freed
				// and nothing is saved, so the user must press next again once it is on.
				if (this.preg instanceof Precio){
					if (!this.gps.isActive()){
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent,1);
						this.encuesta.free();
						return;
					}
					this.encuesta.set_latitud(this.gps.getLatitud());
					this.encuesta.set_longitud(this.gps.getLongitud());
					this.encuesta.set_precision(this.gps.getPrecision());
				}
			}
			this.encuesta.set_id_respuesta(this.preg.getIdResp());
			this.encuesta.set_codigo_respuesta(this.preg.getCodResp());
			this.encuesta.set_respuesta(this.preg.getResp());
			this.encuesta.set_observacion(this.preg.getObservacion());
			this.encuesta.set_apiestado(this.preg.getEstado());
			// The six characters dropped below match the length of the "Error:" prefix; warnings
			// have the same number of characters cut from their start.
			String mensaje= this.encuesta.isValid( this.preg.getCod(),this.preg.getCodResp(),this.preg.getResp());
			if (mensaje.equals("Ok")){
				this.encuesta.guardar();
				this.siguiente();
			}else if(mensaje.startsWith("Error:")){
				this.errorMessage(null, "Error!", Html.fromHtml(mensaje.substring(6)));
				this.encuesta.free();
			}else if (this.preg instanceof Precio)
				this.observationMessage("pasarObservado", Html.fromHtml(mensaje.substring(6)+String.format(" %.2f",Encuesta.evaluar(((Precio)this.preg).getRpn(), this.idEncuesta.getIdInformante(), this.idEncuesta.fila, this.preg.getCod(),this.preg.getCodResp(),this.preg.getResp()))), this.preg.getObservacion());
			else 
				this.observationMessage("pasarObservado", Html.fromHtml(mensaje.substring(6)),this.preg.getObservacion());
		}catch(Exception ex){
			// Any failure while saving is shown as an error, using the exception's message.
			this.errorMessage(null, "Error!", Html.fromHtml(ex.getMessage()));
		}
	}
	
	/**
	 * Stores the current answer without running isValid, through guardar(-1), then asks Flujo for
	 * the previous question, whose id is in element 0 and its row in element 1.
	 */
	public void anterior(){
		if (this.encuesta.abrir(this.idEncuesta.where(),null)){
			this.encuesta.editar();
			this.encuesta.set_usumod(Usuario.getLogin());
		}else{
			this.encuesta.nuevo();
			this.encuesta.set_id_encuesta( new IdEncuesta(this.idEncuesta.id_asignacion, this.idEncuesta.correlativo,  this.preg.getId(),this.idEncuesta.fila));
			this.encuesta.set_usucre(Usuario.getLogin());
		}
		this.encuesta.set_id_respuesta(this.preg.getIdResp());
        this.encuesta.set_codigo_respuesta(this.preg.getCodResp());
        this.encuesta.set_respuesta(this.preg.getResp());
        this.encuesta.set_observacion(this.preg.getObservacion());
        this.encuesta.set_apiestado(this.preg.getEstado());
        this.encuesta.guardar(-1);
  
        Flujo flujo=new Flujo();
        int[] idAnterior=flujo.anterior(this.idEncuesta.getIdInformante());
        if(idAnterior[0]>0){
	        Pregunta pregunta=new Pregunta();
	        if (pregunta.abrir(idAnterior[0])){
	        	// A question with a nonzero window flag sends the user back to the informant's
	        	// first survey screen instead of redrawing it here.
	        	if (pregunta.get_mostrar_ventana()==0){
	        		// Going back is allowed only within the same level; a question on another
	        		// level is refused.
	        		if (pregunta.get_id_nivel()==this.idNivel){
	        			this.idEncuesta.fila=idAnterior[1];
	        			this.idEncuesta.id_pregunta=idAnterior[0];
	        			this.layout.removeAllViews();
	        			this.dibujarPregunta();
	        		}else{
	        			this.errorMessage(null, "Error!", Html.fromHtml("No existen preguntas anteriores en este nivel."));
	        		}
	        	}else{
	        		this.irEncuestaInicial(this.informante.get_id_informante(), this.informante.get_id_nivel(), this.informante.get_id_informante_padre());
	        		this.gps.stop();
	        		this.finish();
	        	}
	        }else{
	        	this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
	        }
        }else{
        	this.errorMessage(null, "Error!", Html.fromHtml("No existen preguntas anteriores en este nivel."));
        }
	}

	
	/**
	 * Flujo's result chooses the branch. A positive id is a question to show, a value below -1
	 * concludes the informant (with -2 passed to concluir as true), and 0 or -1 ends the survey.
	 */
	public void siguiente(){
		Flujo flujo=new Flujo();
		this.idSiguiente=flujo.siguiente(this.idEncuesta.getIdInformante(), this.idEncuesta.id_pregunta);
		if (this.idSiguiente.idSiguiente>0){
			Pregunta pregunta= new Pregunta();
			if (pregunta.abrir(this.idSiguiente.idSiguiente)){
				// On the same level, only the row and question change and the view is redrawn.
				if (pregunta.get_id_nivel()==this.idNivel){
					this.idEncuesta.fila=this.idSiguiente.fila;
        			this.idEncuesta.id_pregunta=this.idSiguiente.idSiguiente;
        			this.layout.removeAllViews();
        			this.dibujarPregunta();
				}else if(pregunta.get_id_nivel()>this.idNivel){
					if (this.informante.tieneHijos(this.idEncuesta.getIdInformante())){
						Siguiente idPendiente=this.informante.tienePendiente(this.idEncuesta.getIdInformante());
						if (idPendiente==null){
							this.irInformante(Asignacion.get_informador(this.idEncuesta.id_asignacion), idNivel+1,this.informante.get_id_informante());
							this.gps.stop();
							this.finish();
						}else{
							this.idNivel=pregunta.get_id_nivel();
							this.idEncuesta.setIdInformante(idPendiente.idInformante);
							this.informante.free();
							this.informante.abrir(this.idEncuesta.getIdInformante());
							this.idEncuesta.fila=idPendiente.fila;
		        			this.idEncuesta.id_pregunta=idPendiente.idSiguiente;
		        			this.layout.removeAllViews();
		        			this.dibujarPregunta();
						}
					}else{
						this.irInformante(Asignacion.get_informador(this.idEncuesta.id_asignacion), this.idNivel+1,this.idEncuesta.getIdInformante());
						this.gps.stop();
						this.finish();
					}
				}else{
					Siguiente idPendiente=this.informante.tienePendiente(this.informante.get_id_informante_padre());
					if(idPendiente==null){
						this.irInformante(Asignacion.get_informador(this.idEncuesta.id_asignacion),this.idNivel,this.informante.get_id_informante_padre());
						this.gps.stop();
						this.finish();
					}else{
						this.idNivel=pregunta.get_id_nivel();
						this.idEncuesta.setIdInformante(idPendiente.idInformante);
						this.informante.free();
						this.informante.abrir(this.idEncuesta.getIdInformante());
						this.idEncuesta.fila=idPendiente.fila;
	        			this.idEncuesta.id_pregunta=idPendiente.idSiguiente;
	        			this.layout.removeAllViews();
	        			this.dibujarPregunta();
	        		}
				}
			}else{
				this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
			}
		}else if (this.idSiguiente.idSiguiente<-1){
			// An empty message means concluir accepted the informant; any other text is shown as
			// the error.
			String message=this.informante.concluir(this.preg.getCod(), this.idSiguiente.idSiguiente==-2);
			if (message.equals("")){
				// At level 1 the quote is finished, and the dialog leads to the summary.
				if (this.idNivel==1)
					this.informationMessage("resumen","Fin", Html.fromHtml("La cotización fue concluida."));
				else{
					Siguiente idPendiente=this.informante.tienePendiente(this.informante.get_id_informante_padre());
					if (idPendiente==null){
						// With no pending sibling, the parent becomes the informant and its
						// closing question is drawn at row 1 on the parent's level.
						this.idEncuesta.setIdInformante(this.informante.get_id_informante_padre());
						this.informante.free();
		        		this.informante.abrir(this.idEncuesta.getIdInformante());
						this.idNivel=this.informante.get_id_nivel();
						this.idEncuesta.fila=1;
						this.idEncuesta.id_pregunta=Pregunta.cierre();
						this.layout.removeAllViews();
	        			this.dibujarPregunta();
					}else{
						this.idEncuesta.setIdInformante(idPendiente.idInformante);
						this.informante.free();
		        		this.informante.abrir(this.idEncuesta.getIdInformante());
						this.idEncuesta.fila=idPendiente.fila;
						this.idEncuesta.id_pregunta=idPendiente.idSiguiente;
						this.layout.removeAllViews();
	        			this.dibujarPregunta();
	        		}
				}
			}else{
				this.errorMessage(null, "Error!", Html.fromHtml(message));
			}
		}else{
			this.informationMessage("resumen", "Fin", Html.fromHtml("Fin de la encuesta."));
		}
	}
	
	@Override
	public void onBackPressed(){
		Informante informante=new Informante();
		// The informant is reopened from the assignment and correlativo, and its level and parent
		// are read before freeing it, so the list opens where that informant belongs.
		if (informante.abrir(new IdInformante(this.idEncuesta.id_asignacion, this.idEncuesta.correlativo))){
			int idInformador=Asignacion.get_informador(informante.get_id_informante().id_asignacion);
			int idNiv=informante.get_id_nivel();
			IdInformante idPad=informante.get_id_informante_padre(); 
			informante.free();
			this.irInformante(idInformador,idNiv,idPad);
			this.gps.stop();
			this.finish();
        }else{
        	this.errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
	}
}
