-- Esquema de la base del dispositivo; DataBase lo crea al abrirla por primera vez.
-- Usuarios, permisos, proyecto y boleta: los trae la descarga de la boleta (export).
CREATE TABLE seg_usuario (id_usuario INTEGER PRIMARY KEY, login TEXT, password TEXT, nombre TEXT, id_grupo INTEGER, id_proyecto INTEGER);
CREATE TABLE seg_permiso (id_grupo INTEGER, permiso TEXT);
CREATE TABLE cat_proyecto (id_proyecto INTEGER PRIMARY KEY, nombre TEXT, version TEXT);
CREATE TABLE enc_boleta (id_boleta INTEGER PRIMARY KEY, boleta TEXT);
CREATE TABLE enc_seccion (id_seccion INTEGER PRIMARY KEY, seccion TEXT);
-- id_tipo: nombre de TipoPregunta; formula (infija) y rpn_formula (su RPN, ver updateRegla)
CREATE TABLE enc_pregunta (id_pregunta INTEGER PRIMARY KEY, id_boleta INTEGER, id_seccion INTEGER, id_nivel INTEGER, codigo_pregunta TEXT, pregunta TEXT, id_tipo TEXT, instruccion TEXT, variable TEXT, variable_bucle TEXT, longitud INTEGER DEFAULT 0, minimo INTEGER DEFAULT 0, maximo INTEGER DEFAULT 0, codigo_especifique TEXT, codigo_especial INTEGER DEFAULT 0, mostrar_ventana INTEGER DEFAULT 0, catalogo TEXT, formula TEXT, rpn_formula TEXT);
CREATE TABLE enc_respuesta (id_respuesta INTEGER PRIMARY KEY, id_pregunta INTEGER, codigo TEXT, respuesta TEXT);
-- Flujo: la primera regla que se cumple (por orden) da el destino; incremento: la fila destino es
-- la fila actual mas incremento, o la fila 1 si incremento es negativo.
CREATE TABLE enc_flujo (id_flujo INTEGER PRIMARY KEY, id_pregunta INTEGER, id_pregunta_destino INTEGER, regla TEXT, rpn TEXT, orden INTEGER DEFAULT 0, incremento INTEGER DEFAULT 0);
-- Regla: debe cumplirse; si no, severidad 1 bloquea y 0 advierte (pide una observacion).
CREATE TABLE enc_regla (id_regla INTEGER PRIMARY KEY, id_pregunta INTEGER, regla TEXT, rpn TEXT, mensaje TEXT, severidad INTEGER DEFAULT 1);
CREATE TABLE cat_catalogo (catalogo TEXT, codigo TEXT, descripcion TEXT);
-- Asignacion: la trae la descarga de asignacion (export/asignacion).
CREATE TABLE enc_informador (id_informador INTEGER PRIMARY KEY, descripcion TEXT, direccion TEXT, json TEXT);
CREATE TABLE enc_asignacion (id_asignacion INTEGER PRIMARY KEY, id_usuario INTEGER, id_informador INTEGER, id_boleta INTEGER, periodo TEXT);
CREATE TABLE enc_informante (id_asignacion INTEGER, correlativo INTEGER, id_asignacion_padre INTEGER, correlativo_padre INTEGER, id INTEGER, id_informador INTEGER, id_nivel INTEGER, id_usuario INTEGER, codigo TEXT, descripcion TEXT, apiestado TEXT DEFAULT 'INSERTADO', usucre TEXT, usumod TEXT, PRIMARY KEY (id_asignacion, correlativo));
CREATE TABLE enc_cotizacion (id INTEGER, periodo TEXT, precio REAL, estado TEXT);
-- Respuestas; enviado: 0 pendiente, 1 enviada, 2 enviada con sus fotografias.
CREATE TABLE enc_encuesta (id_asignacion INTEGER, correlativo INTEGER, id_pregunta INTEGER, fila INTEGER, id_respuesta INTEGER, codigo_respuesta TEXT, respuesta TEXT, observacion TEXT, apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER, latitud REAL, longitud REAL, precision REAL, enviado INTEGER DEFAULT 0, PRIMARY KEY (id_asignacion, correlativo, id_pregunta, fila));
