/*
 * Lists the kinds of survey question, from free text and numbers to catalogs, GPS, formulas and
 * photos.
 */
package bo.gob.ine.sice.ipm.entidades;

public enum TipoPregunta {
	Abierta,
	Numero,
	Decimal,
	Precio,
	Fecha,
	MesAnio,
	HoraMinuto,
	ValorTipo,
	Cerrada,
	Multiple,
	Prioridad,
	Informante,
	Bucle,
	Autocompletar,
	Catalogo,
	Gps,
	Formula,
	Fotografia
}
