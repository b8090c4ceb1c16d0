/*
 * Shows a searchable list of informant records for one survey level, either the top-level records
 * of an informer (when the parent's id_asignacion is 0) or the children of a parent record, and
 * sends the user on to the survey, a summary or a nested list. onCreate reads the informer, level
 * and parent from the intent extras, then cargarListado fills valores, which the tap, long-tap and
 * swipe handlers index by position. A tap picks the next screen from the last answered question
 * and the survey flow. A long tap reopens a record's initial screen, asking for an access code
 * first if the record is concluded. At level 2, left and right swipes swap the codigo of
 * neighbouring records to reorder them, and most navigation paths call finish() so this screen
 * leaves the back stack.
 */
package bo.gob.ine.sice.ipm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipm.adaptadores.AdapterMove;
import bo.gob.ine.sice.ipm.adaptadores.InformanteAdapter;
import bo.gob.ine.sice.ipm.entidades.Asignacion;
import bo.gob.ine.sice.ipm.entidades.Encuesta;
import bo.gob.ine.sice.ipm.entidades.Estado;
import bo.gob.ine.sice.ipm.entidades.Flujo;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;
import bo.gob.ine.sice.ipm.entidades.Informante;
import bo.gob.ine.sice.ipm.entidades.Permiso;
import bo.gob.ine.sice.ipm.entidades.Pregunta;
import bo.gob.ine.sice.ipm.entidades.Proyecto;
import bo.gob.ine.sice.ipm.entidades.Siguiente;
import bo.gob.ine.sice.ipm.entidades.Usuario;
import bo.gob.ine.sice.ipm.herramientas.ActionBarActivityBluetooth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

public class InformanteActivity extends ActionBarActivityBluetooth implements AdapterEvents,
        AdapterMove {

    /**
     * Rows of the latest listing, replaced by each cargarListado call; the handlers read it by
     * list position, so positions match only the most recent load.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String, Object>>();
    private EditText txtBuscarProducto;
    /**
     * Level of the listed records: 1 and 2 set the title, level 2 enables swipe reordering, and
     * levels above 1 make back return to the parent's list.
     */
    private int idNivel;
    /**
     * Parent of the listed records; an id_asignacion of 0 selects the top-level listing by
     * informer instead of a child listing.
     */
    private IdInformante idPadre;
    /**
     * Record chosen by a long tap, kept here because continuarConcluido and continuar run later
     * from a dialog button.
     */
    private IdInformante idTemp;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informante);
        list = (ListView) findViewById(R.id.list_view);
        Bundle bundle = getIntent().getExtras();
        // idInformador is inherited from the base activity and set here from the extras.
        idInformador = bundle.getInt("IdInformador");
        idNivel = bundle.getInt("IdNivel");
        // The parent id travels as an int array and is rebuilt into an IdInformante.
        idPadre = new IdInformante(bundle.getIntArray("IdPadre"));
        // Any other level leaves the action bar title as it is.
        switch (idNivel) {
            case 1:
                getSupportActionBar().setTitle(" Producto");
                break;
            case 2:
                getSupportActionBar().setTitle(" Persona (Miembro del hogar)");
                break;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        txtBuscarProducto = (EditText) findViewById(R.id.txtBuscarProducto);
        txtBuscarProducto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Reloads on every text change so the list filters while the user types.
                cargarListado();
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        // First load, with an empty search box and so no filter.
        cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_informante, menu);
        // At level 1 the summary action is hidden, and adding is hidden too unless the user's
        // group has the "boleta" permission; at other levels both stay visible.
        if (idNivel == 1) {
            MenuItem item = menu.findItem(R.id.action_resumen);
            item.setVisible(false);
            if (!Permiso.tienePermiso(Usuario.getGrupo(), "boleta"))
                menu.findItem(R.id.action_add).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado = true;
        switch (item.getItemId()) {
            case R.id.action_resumen:
                resumen();
                break;
            case R.id.action_cerrar:
                // Finishes the main activity as well and clears its static reference before
                // closing this one.
                MainActivity.self.finish();
                MainActivity.self = null;
                finish();
                break;
            case R.id.action_add:
                agregarInformante();
                break;
            default:
                resultado = super.onOptionsItemSelected(item);
        }
        return resultado;
    }

    private void agregarInformante() {
        // At nested levels no child may be added once the parent record is concluded; the parent
        // is freed on both paths.
        if (idNivel > 1) {
            Informante informante = new Informante();
            informante.abrir(idPadre);
            if (informante.get_apiestado() == Estado.CONCLUIDO) {
                errorMessage(null, "Error!", Html.fromHtml("La boleta fue concluída."));
                informante.free();
                return;
            }
            informante.free();
        }
        // Looks up the assignment for this informer and the current user; null means none is
        // assigned and nothing opens.
        Integer id = Asignacion.get_asignacion(idInformador, Usuario.getUsuario());
        if (id == null) {
            errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
        } else {
            Asignacion asignacion = new Asignacion();
            if (asignacion.abrir(id)) {
                // The new record starts with correlativo 0 under the assignment, whose id is
                // looked up again here; this screen finishes only when the assignment opened.
                irEncuestaInicial(new IdInformante(
                        Asignacion.get_asignacion(idInformador, Usuario.getUsuario()), 0),
                        idNivel, idPadre);
                finish();
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se pudo abrir la asignación."));
            }
            asignacion.free();
        }
    }

    public void cargarListado() {
        try {
            String where = "";
            // The search text is upper-cased and its single quotes doubled inside a LIKE on the
            // description, so "d'or" becomes '%D''OR%'; the fragment starts with AND so it can
            // follow the base conditions.
            if (!txtBuscarProducto.getText().toString().equals("")) {
                where += "AND UPPER(i.descripcion) LIKE '%"
                        + txtBuscarProducto.getText().toString().toUpperCase().replace("'", "''") + "%'\n";
            }
            Informante informante = new Informante();
            // Top level lists by informer; otherwise non-annulled children of idPadre, ordered by
            // codigo cast to an integer so that code 2 sorts before 10.
            if (idPadre.id_asignacion == 0) {
                valores = informante.obtenerListado(idInformador, where);
            } else {
                valores = informante.obtenerListado("apiestado <> 'ANULADO' AND "
                        + "id_asignacion_padre = " + idPadre.id_asignacion + " AND "
                        + "correlativo_padre = " + idPadre.correlativo + "\n" + where, "CAST(codigo AS Int)");
            }
            InformanteAdapter adapter = new InformanteAdapter(this, valores);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            // Errors are printed and otherwise ignored.
            exp.printStackTrace();
        }
    }

    /**
     * Reassigns the long-tapped record to the user in the inherited id field and rebuilds its
     * description as the text before the first " - " plus that user's login, so "Tienda - userA"
     * becomes "Tienda - userB".
     */
    public void cambiar() {
        Informante informante = new Informante();
        if (informante.abrir(idTemp)) {
            informante.editar();
            informante.set_id_usuario(id);
            informante.set_descripcion(informante.get_descripcion().split(" - ")[0] + " - "
                    + Usuario.getLogin(id));
            informante.guardar();
            cargarListado();
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
        informante.free();
    }

    private void resumen() {
        // The parent's last answered question must open before the parent's summary is shown;
        // otherwise nothing happens.
        int idPregunta = Encuesta.ultima(idPadre);
        Pregunta pregunta = new Pregunta();
        if (pregunta.abrir(idPregunta)) {
            irResumen(idPadre, 0);
            finish();
        }
        pregunta.free();
    }

    /**
     * Opens the record in idTemp at its initial survey screen with its own level and parent;
     * unlike the other navigation paths it does not finish this activity.
     */
    public void continuar() {
        Informante informante = new Informante();
        if (informante.abrir(idTemp)) {
            irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(),
                    informante.get_id_informante_padre());
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
        informante.free();
    }

    public void continuarConcluido() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Codigo");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The challenge is id_asignacion plus correlativo plus a random integer from 0 to 9998, so
        // 12 + 3 + 500 shows "515".
        final String alea = String.valueOf(idTemp.id_asignacion + idTemp.correlativo + (int)(new SecureRandom().nextDouble() * 9999.0));
        TextView textMensaje = new TextView(this);
        textMensaje.setText(Html.fromHtml("Introduzca código de acceso para <b>" + alea + "</b>"));
        linearLayout.addView(textMensaje);
        final EditText cod = new EditText(this);
        cod.setSingleLine();
        linearLayout.addView(cod);
        alertDialog.setView(linearLayout);
        // Tapping outside does not close the dialog; Cancelar just dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The access code is the CRC16 of the displayed challenge
                if (cod.getText().toString().equals(Proyecto.crc16(alea.getBytes()))) {
                    continuar();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("Código incorrecto."));
                }
            }
        });
        alertDialog.setNegativeButton("Cancelar", null);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onItemClick(int mPosition) {
        try {
            Map<String, Object> values = valores.get(mPosition);
            // The row's ids are cast from the map values, so the row must hold id_asignacion and
            // correlativo as integers.
            IdInformante idInformante = new IdInformante((Integer) values.get("id_asignacion"),
                    (Integer) values.get("correlativo"));
            // Asks the flow for the question after the last answered one; a next id of 0 or less
            // means no question is left, and the record's summary opens.
            int idPregunta = Encuesta.ultima(idInformante);
            Siguiente idSiguiente = new Flujo().siguiente(idInformante, idPregunta);
            if (idSiguiente.idSiguiente > 0) {
                Pregunta pregunta = new Pregunta();
                if (pregunta.abrir(idSiguiente.idSiguiente)) {
                    // Resumes the survey only if the next question is on this level and the row
                    // belongs to the current user; otherwise level 1 opens the level-2 list of
                    // this record, and deeper levels open the record's summary.
                    if (pregunta.get_id_nivel() == idNivel
                            && (Integer) values.get("id_usuario") == Usuario.getUsuario()) {
                        irEncuesta(new IdEncuesta(idInformante.id_asignacion,
                                idInformante.correlativo, idSiguiente.idSiguiente,
                                idSiguiente.fila), idNivel);
                        finish();
                    } else {
                        if (idNivel == 1) {
                            irInformante(Asignacion.get_informador(idInformante.id_asignacion),
                                    idNivel + 1, idInformante);
                            finish();
                        } else {
                            irResumen(idInformante, 0);
                            finish();
                        }
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
                }
                pregunta.free();
            } else {
                irResumen(idInformante, 0);
                finish();
            }
        } catch (Exception exp) {
            // Any failure here, such as a missing key, is only printed.
            exp.printStackTrace();
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        try {
            Informante informante = new Informante();
            if (informante.abrir(new IdInformante((Integer) values.get("id_asignacion"),
                    (Integer) values.get("correlativo")))) {
                // Concluded records go through the access-code dialog; other records reopen their
                // initial screen directly.
                if (informante.get_apiestado() == Estado.CONCLUIDO) {
                    idTemp = informante.get_id_informante();
                    continuarConcluido();
                } else {
                    Object id = values.get("id_asignacion_padre");
                    IdInformante idPadre;
                    // A row without id_asignacion_padre is top-level and gets the parent id (0,
                    // 0).
                    if (id == null) {
                        idPadre = new IdInformante(0, 0);
                    } else {
                        idPadre = new IdInformante((Integer) id,
                                (Integer) values.get("correlativo_padre"));
                    }
                    irEncuestaInicial(new IdInformante((Integer) values.get("id_asignacion"),
                            (Integer) values.get("correlativo")), (Integer) values.get("id_nivel"),
                            idPadre);
                    finish();
                }
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            informante.free();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // At nested levels back reopens the parent's own list, using the parent's informer or,
        // when it has none, the informer of its assignment; level 1 uses the default back
        // handling.
        if (idNivel > 1) {
            Informante informante = new Informante();
            if (informante.abrir(idPadre)) {
                if (informante.get_id_informador() == null) {
                    irInformante(
                            Asignacion.get_informador(
                                    informante.get_id_informante().id_asignacion),
                            informante.get_id_nivel(), informante.get_id_informante_padre());
                } else {
                    irInformante(informante.get_id_informador(), informante.get_id_nivel(),
                            informante.get_id_informante_padre());
                }
                finish();
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            informante.free();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeft(int mPosition) {
        // Moves a level-2 record up by swapping codes with the record at codigo - 1; only codes
        // above 2 move, so code 1 is never displaced.
        if (idNivel == 2) {
            // codigo is stored as a string in the row and parsed here.
            int codigo = Integer.valueOf((String) valores.get(mPosition).get("codigo"));
            if (codigo > 2) {
                Informante informante = new Informante();
                if (informante.abrir("apiestado <> 'ANULADO' AND "
                        + "id_asignacion_padre = " + idPadre.id_asignacion + " AND "
                        + "correlativo_padre = " + idPadre.correlativo + " AND "
                        + "codigo = " + codigo, null)) {
                    Informante informante2 = new Informante();
                    if (informante2.abrir("apiestado <> 'ANULADO' AND "
                            + "id_asignacion_padre = " + idPadre.id_asignacion + " AND "
                            + "correlativo_padre = " + idPadre.correlativo + " AND "
                            + "codigo = " + (codigo - 1), null)) {
                        // Both records are found before either is edited, so a missing neighbour
                        // changes nothing; with codigo 4 this record becomes 3 and the old 3
                        // becomes 4, then the list reloads.
                        informante.editar();
                        informante.set_codigo(String.valueOf(codigo - 1));
                        informante.guardar();
                        informante2.editar();
                        informante2.set_codigo(String.valueOf(codigo));
                        informante2.guardar();
                        cargarListado();
                    } else {
                        errorMessage(null, "Error!",
                                Html.fromHtml("No se encontró el informante."));
                    }
                    informante2.free();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                informante.free();
            }
        }
    }

    @Override
    public void onRight(int mPosition) {
        if (idNivel == 2) {
            int codigo = Integer.valueOf((String) valores.get(mPosition).get("codigo"));
            // Moves a record down by swapping with codigo + 1; code 1 stays fixed and the top is
            // bounded by Informante.contar(idPadre), so with a count of 5 codes 2 to 4 can move.
            if (codigo > 1 && codigo < Informante.contar(idPadre)) {
                Informante informante = new Informante();
                if (informante.abrir("apiestado <> 'ANULADO' AND "
                        + "id_asignacion_padre = " + idPadre.id_asignacion + " AND "
                        + "correlativo_padre = " + idPadre.correlativo + " AND "
                        + "codigo = " + codigo, null)) {
                    Informante informante2 = new Informante();
                    if (informante2.abrir("apiestado <> 'ANULADO' AND "
                            + "id_asignacion_padre = " + idPadre.id_asignacion + " AND "
                            + "correlativo_padre = " + idPadre.correlativo + " AND "
                            + "codigo = " + (codigo + 1), null)) {
                        // Same two-step swap as onLeft: with codigo 2 this record becomes 3 and
                        // the old 3 becomes 2.
                        informante.editar();
                        informante.set_codigo(String.valueOf(codigo + 1));
                        informante.guardar();
                        informante2.editar();
                        informante2.set_codigo(String.valueOf(codigo));
                        informante2.guardar();
                        cargarListado();
                    } else {
                        errorMessage(null, "Error!",
                                Html.fromHtml("No se encontró el informante."));
                    }
                    informante2.free();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                informante.free();
            }
        }
    }

}
