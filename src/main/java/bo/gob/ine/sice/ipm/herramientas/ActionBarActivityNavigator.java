/*
 * Opens the survey, initial data, informant list and consistency summary screens. Each call passes
 * its keys as int arrays and ints in Intent extras, which the target screen reads by name.
 */
package bo.gob.ine.sice.ipm.herramientas;

import android.content.Intent;

import bo.gob.ine.sice.ipm.ConsistenciaActivity;
import bo.gob.ine.sice.ipm.EncuestaActivity;
import bo.gob.ine.sice.ipm.EncuestaInicialActivity;
import bo.gob.ine.sice.ipm.InformanteActivity;
import bo.gob.ine.sice.ipm.entidades.IdEncuesta;
import bo.gob.ine.sice.ipm.entidades.IdInformante;

/**
 * Pantallas que navegan entre la encuesta, los datos iniciales, los informantes y el resumen
 */
public class ActionBarActivityNavigator extends ActionBarActivityMessage {

	/**
	 * The key goes as the four ints from toArray, so the receiving screen can rebuild it with the
	 * IdEncuesta(int[]) constructor.
	 */
	public void irEncuesta(IdEncuesta idEncuesta, int nivel) {
		startActivity(new Intent(this, EncuestaActivity.class)
				.putExtra("IdEncuesta", idEncuesta.toArray()).putExtra("IdNivel", nivel));
	}

	/**
	 * idPadre must not be null, because toArray is called on it.
	 */
	public void irEncuestaInicial(IdInformante idInformante, int nivel, IdInformante idPadre) {
		startActivity(new Intent(this, EncuestaInicialActivity.class).putExtra("IdInformante", idInformante.toArray())
				.putExtra("IdNivel", nivel).putExtra("IdPadre", idPadre.toArray()));
	}

	public void irInformante(int idInformador, int nivel, IdInformante idPadre) {
		startActivity(new Intent(this, InformanteActivity.class).putExtra("IdInformador", idInformador)
				.putExtra("IdNivel", nivel).putExtra("IdPadre", idPadre.toArray()));
	}

	/**
	 * Resumen de consistencia de la boleta del informante
	 */
	public void irResumen(IdInformante idInformante, int nivel) {
		// The IdBoleta extra carries the two-int informant key from IdInformante.toArray.
		startActivity(new Intent(this, ConsistenciaActivity.class).putExtra("IdBoleta", idInformante.toArray()));
	}
}
