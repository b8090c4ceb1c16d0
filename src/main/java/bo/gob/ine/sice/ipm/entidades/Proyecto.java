package bo.gob.ine.sice.ipm.entidades;

/**
 * Proyecto del usuario; tambien da el codigo de desbloqueo.
 */
public class Proyecto extends Entidad {

	public Proyecto() {
		super("cat_proyecto", "id_proyecto");
	}

	public String get_nombre() {
		return texto("nombre");
	}

	/**
	 * Version de la boleta del proyecto del usuario
	 */
	public static String getVersion() {
		return valor("SELECT version FROM cat_proyecto WHERE id_proyecto = ?", String.valueOf(Usuario.getProyecto()));
	}

	/**
	 * Codigo de desbloqueo: CRC-16/CCITT-FALSE (polinomio 0x1021, inicio 0xFFFF) de los bytes, en
	 * decimal. MainActivity lo muestra y InformanteActivity lo pide.
	 */
	public static String crc16(byte[] bytes) {
		int crc = 0xFFFF;
		for (byte b : bytes) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return String.valueOf(crc & 0xFFFF);
	}
}
