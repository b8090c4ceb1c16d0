package bo.gob.ine.sice.ipm.entidades;

/**
 * Estado de una respuesta o de un informante; se guarda por su nombre en la columna apiestado.
 */
public enum Estado {
	INSERTADO,
	NOAPLICA,
	SENIEGA,
	NOSABE,
	CONCLUIDO,
	ANULADO
}
