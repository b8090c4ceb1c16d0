package bo.gob.ine.sice.ipm.herramientas;

/**
 * Pantalla de informantes de un establecimiento
 */
public class ActionBarActivityBluetooth extends ActionBarActivityNavigator {
	protected int idInformador;
}
