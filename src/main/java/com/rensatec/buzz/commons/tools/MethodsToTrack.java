/*
 * Keeps one shared map of on/off flags keyed by operation name, plus a fixed table that turns
 * request keys (two URL-shaped strings, the login and logout names, and "BM" codes) into those
 * operation names. canTrace looks a request key up in the table built by buildMethodListWithURL,
 * then reads the flag stored under the resulting operation name in the static map that addMethod
 * fills. buildMethodList returns the request keys of the same table as a Vector and also keeps
 * that Vector in a static field. At least one instance must be constructed before addMethod or
 * canTrace is called, because only the constructor creates the shared flag map. The public string
 * constants hold operation names as they appear on the value side of the table, so callers can
 * pass them to addMethod.
 */
package com.rensatec.buzz.commons.tools;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * This class stores the methods to keep track of
 * 
 */
public class MethodsToTrack {
	
	/**
	 * Operation name that the table gives to the first URL-shaped key; a flag for version requests
	 * must be stored under this string, not under the URL.
	 */
	public static final String kVersionOperation = "Version";
	/**
	 * Operation name that the table gives to the second URL-shaped key, the one ending in
	 * "/PublicConfig/post".
	 */
	public static final String kPublicConfigurationOperation = "PublicConfiguration";

	/**
	 * The two login names and the logout name are used both as request key and as operation name
	 * in the table, so addMethod(kLoginPhaseI, true) followed by canTrace("Login1") returns true.
	 */
	public static final String kLoginPhaseI = "Login1";
	public static final String kLoginPhaseII = "Login2";
	public static final String kLogout = "Logout";

	/**
	 * addMethod and canTrace read methodsToTrack without a null check, so calling either before
	 * any instance exists throws NullPointerException.
	 */
	public MethodsToTrack()
	{
		// methodsToTrack is static and shared by all instances. It is created by the first
		// instance only, so flags added through an earlier instance are still seen by later ones.
		if (methodsToTrack == null) {
			methodsToTrack = new HashMap<String, Boolean>();
		}
	}

	/**
	 * Returns TRUE if the given method is going to be tracked
	 * 
	 * @param method
	 *            The method to verify
	 * @return TRUE if method can be tracked, FALSE otherwise
	 */
	public boolean canTrace(String method) {
		
		// The table maps request key to operation name, for example "BM0101" to
		// "BBToken.enviarToken". After addMethod(kBBTokenEnviarToken, true), canTrace("BM0101")
		// gives true, while canTrace("BBToken.enviarToken") gives false because that string is not
		// a key of the table. Boolean.TRUE.equals also turns a missing flag into false instead of
		// failing on unboxing.
		HashMap<String, String> methodName = buildMethodListWithURL();
		// An argument that is not a key of the URL map makes get return null, so the result is
		// false unless null itself was added through addMethod with TRUE. The whole URL map is
		// built again on every call.
		return Boolean.TRUE.equals(methodsToTrack.get(methodName.get(method)));
	}

	/**
	 * Adds a new method to the tracked methods
	 * 
	 * @param method
	 *            The method to be tracked
	 * @param track
	 *            TRUE if the given method has to be tracked
	 *            FALSE otherwise
	 */
	public void addMethod(String method, boolean track) {
	    // Both branches leave the map holding track under method, so the net effect is the same as
	    // an unconditional put. The key is stored as given and is not checked against the table:
	    // addMethod("BM0101", true) stores a flag that canTrace never reads, because canTrace
	    // looks flags up by operation name.
	    if(!methodsToTrack.containsKey(method)) {
	    	methodsToTrack.put(method, track);
	    }
	    else {
	        // Values reach the map only through this method as autoboxed booleans, so permission
	        // is non-null here and the comparison below unboxes it safely.
	        Boolean permission = methodsToTrack.get(method);
	        if (permission != track) {
	            // Only runs when the stored flag differs from track; an equal flag is left as it
	            // is, which gives the same result as writing it again.
	            methodsToTrack.put(method, track);
	        }
	    }
	}

	/**
	 * Builds the list of methods to diference the request with its transaction
	 * 
	 * @return the list with the methods to track
	 */
	@SuppressWarnings("unchecked")
	public Vector buildMethodList() {
		matMethods = new Vector();
		
		// A fresh table is built on each call, so the returned keys are the request keys (codes
		// and URL strings), not the operation names stored as values.
		HashMap<String, String> urls = buildMethodListWithURL();
		Set<String> keys = urls.keySet();
		// The Vector copies the key set, so it does not change if the table changes later. Its
		// element order follows HashMap iteration, not the order of the put calls.
		matMethods = new Vector<String>(keys);
		
		// The returned Vector is the same object now held in the static matMethods, so a caller
		// that changes it also changes the field, and the next call replaces the field for every
		// instance.
		return matMethods;
	}
	
	/**
	 * Holds the Vector produced by the latest buildMethodList call; it is static, so all instances
	 * share it.
	 */
	private static Vector matMethods;
	/**
	 * Maps an operation name to its flag. Shared by all instances and created by the first
	 * constructor call.
	 */
	private static HashMap<String, Boolean> methodsToTrack;

	/**
	 * Build the list of method with the urls
	 * 
	 * @return the list with the methods and the urls
	 */
	public HashMap<String, String> buildMethodListWithURL()
	{
		// A new map is created on each call, so changes a caller makes to the returned map do not
		// reach later calls or canTrace. If the same key were put twice below, the later value
		// would replace the earlier one.
		HashMap<String, String> SumideroMethods = new HashMap<String, String>();
		
		// These two keys are whole URL-shaped strings ending in "/post", so canTrace has to be
		// given the exact string, including that suffix, to find them.
		SumideroMethods.put("http://api.grupobbva.com/csapi/app/version.json?/post", kVersionOperation);
		SumideroMethods.put("https://bancamovil.provincial.com:40443/BMTranslator-war/PublicConfig/post", kPublicConfigurationOperation);
		// Login and logout map to themselves, which is why their flags can be stored and looked up
		// under the same string.
		SumideroMethods.put(kLoginPhaseI, kLoginPhaseI);
		SumideroMethods.put(kLoginPhaseII, kLoginPhaseII);
		SumideroMethods.put(kLogout, kLogout);
		
		
		// Each code maps to a "Group.method" operation name. The flag must be added under the
		// right-hand name, for example via kBBTokenEnviarToken, while canTrace receives the
		// left-hand code.
		SumideroMethods.put("BM0101", "BBToken.enviarToken");
		SumideroMethods.put("BM0102", "BBToken.enviarTokenClave");
		SumideroMethods.put("BM0103", "BBToken.verificarFrecuente");
		SumideroMethods.put("BM0201", "BBChequeras.conformarCheque");
		SumideroMethods.put("BM0202", "BBChequeras.suspenderCheque");
		SumideroMethods.put("BM0203", "BBChequeras.conformarChequera");
		SumideroMethods.put("BM0204", "BBChequeras.consultarChequera");
		SumideroMethods.put("BM0205", "BBChequeras.consultarEstatusChequeras");
		SumideroMethods.put("BM0206", "BBChequeras.consultarChequerasPermitidas");
		SumideroMethods.put("BM0207", "BBChequeras.solicitarChequeras");
		SumideroMethods.put("BM0208", "BBChequeras.consultarChequerasPendActivar");
		SumideroMethods.put("BM0209", "BBChequeras.activarChequeras");
		SumideroMethods.put("BM0210", "BBChequeras.consultarEstatusChequerasCod");
		SumideroMethods.put("BM0301", "BBClaves.asignarClaveEspecial");
		SumideroMethods.put("BM0302", "BBClaves.desbloquearClaveEspecial");
		SumideroMethods.put("BM0303", "BBClaves.cambiarClaveEspecial");
		SumideroMethods.put("BM0304", "BBClaves.cambiarClaveSecreta");
		SumideroMethods.put("BM0305", "BBClaves.asignarClaveAdicional");
		SumideroMethods.put("BM0306", "BBClaves.cambiarClaveAdicional");
		SumideroMethods.put("BM0307", "BBClaves.cambiarClaveBasica");
		SumideroMethods.put("BM0308", "BBClaves.cambiarClaveSecretaOlv");
		SumideroMethods.put("BM0309", "BBClaves.olvidoClaveSecreta");
		SumideroMethods.put("BM0401", "BBConsultaGlobal.consultar");
		SumideroMethods.put("BM0402", "BBConsultaGlobal.consultarSum");
		SumideroMethods.put("BM0501", "BBConsultasDB.consultarTablas");
		SumideroMethods.put("BM0502", "BBConsultasDB.consultarMontos");
		SumideroMethods.put("BM0601", "BBCoordenadas.consultarEstatus");
		SumideroMethods.put("BM0602", "BBCoordenadas.activar");
		SumideroMethods.put("BM0701", "BBCuentas.consultarMovimientos");
		SumideroMethods.put("BM0702", "BBCuentas.consultarDetalle");
		SumideroMethods.put("BM0703", "BBCuentas.consultarPorRango");
		SumideroMethods.put("BM0801", "BBFideicomisos.consultarDetalle");
		SumideroMethods.put("BM0802", "BBFideicomisos.consultarPretamo");
		SumideroMethods.put("BM0803", "BBFideicomisos.consultarAnticipo");
		SumideroMethods.put("BM0804", "BBFideicomisos.realizarAnticipo");
		SumideroMethods.put("BM0805", "BBFideicomisos.realizarPrestamo");
		SumideroMethods.put("BM0806", "BBFideicomisos.realizarAnticipoToken");
		SumideroMethods.put("BM0807", "BBFideicomisos.realizarPrestamoToken");
		SumideroMethods.put("BM0901", "BBModificacionLimites.consultarOperaciones");
		SumideroMethods.put("BM0902", "BBModificacionLimites.operar");
		SumideroMethods.put("BM0903", "BBModificacionLimites.consultarTDD");
		SumideroMethods.put("BM1001", "BBOtrasConsultas.detalleInversiones");
		SumideroMethods.put("BM1002", "BBOtrasConsultas.detallePrestamos");
		SumideroMethods.put("BM1003", "BBOtrasConsultas.detalleFondoMutual");
		SumideroMethods.put("BM1004", "BBOtrasConsultas.frecuentesTarjetas");
		SumideroMethods.put("BM1005", "BBOtrasConsultas.frecuentesTransferencias");
		SumideroMethods.put("BM1006", "BBOtrasConsultas.frecuentesServicios");
		SumideroMethods.put("BM1101", "BBPagoServicios.consultarProvimillas");
		SumideroMethods.put("BM1102", "BBPagoServicios.recargaDigitelCuenta");
		SumideroMethods.put("BM1103", "BBPagoServicios.recargaDigitelCuentaToken");
		SumideroMethods.put("BM1104", "BBPagoServicios.recargaDigitelTDC");
		SumideroMethods.put("BM1105", "BBPagoServicios.recargaDigitelTDCToken");
		SumideroMethods.put("BM1106", "BBPagoServicios.pagarEDC");
		SumideroMethods.put("BM1107", "BBPagoServicios.pagarEDCToken");
		SumideroMethods.put("BM1108", "BBPagoServicios.consultarDeudaEDC");
		SumideroMethods.put("BM1109", "BBPagoServicios.agregarFrecEDC");
		SumideroMethods.put("BM1110", "BBPagoServicios.consultarDeudaCantV");
		SumideroMethods.put("BM1111", "BBPagoServicios.consultarPagarCantV");
		SumideroMethods.put("BM1112", "BBPagoServicios.consultarPagarCantVToken");
		SumideroMethods.put("BM1113", "BBPagoServicios.agregarFrecCantV");
		SumideroMethods.put("BM1114", "BBPagoServicios.consultarDeudaMovistarPostPago");
		SumideroMethods.put("BM1115", "BBPagoServicios.pagarMovistarPostPago");
		SumideroMethods.put("BM1116", "BBPagoServicios.pagarMovistarPostPagoToken");
		SumideroMethods.put("BM1117", "BBPagoServicios.agregarFrecMovistarPostPago");
		SumideroMethods.put("BM1118", "BBPagoServicios.agregarFrecMovilnetPostPago");
		SumideroMethods.put("BM1119", "BBPagoServicios.pagarMovilnetPostPago");
		SumideroMethods.put("BM1120", "BBPagoServicios.pagarMovilnetPostPagoToken");
		SumideroMethods.put("BM1121", "BBPagoServicios.recargaMovistar");
		SumideroMethods.put("BM1122", "BBPagoServicios.recargaMovistarToken");
		SumideroMethods.put("BM1201", "BBPosicionGlobal.consultaDetallada");
		SumideroMethods.put("BM1202", "BBPosicionGlobal.consultaIntegrada");
		SumideroMethods.put("BM1203", "BBPosicionGlobal.consultaIntegradaMovil");
		SumideroMethods.put("BM1204", "BBPosicionGlobal.consultaDetalladaFM");
		SumideroMethods.put("BM1301", "BBProvitextoLinea.consultarProvitexto");
		SumideroMethods.put("BM1302", "BBProvitextoLinea.operarProvitexto");
		SumideroMethods.put("BM1401", "BBSeguridad.validarDatos");
		SumideroMethods.put("BM1402", "BBSeguridad.validarDatosTarjeta");
		SumideroMethods.put("BM1501", "BBServiciosVip.consultarContacteEjecutivo");
		SumideroMethods.put("BM1502", "BBServiciosVip.enviarContacteEjecutivo");
		SumideroMethods.put("BM1503", "BBServiciosVip.consultarListaSalasVip");
		SumideroMethods.put("BM1504", "BBServiciosVip.consultarHorariosSala");
		SumideroMethods.put("BM1505", "BBServiciosVip.realizarReserva");
		SumideroMethods.put("BM1601", "BBTarjetas.consultarMovimientosPendientes");
		SumideroMethods.put("BM1602", "BBTarjetas.consultarDevoluciones");
		SumideroMethods.put("BM1603", "BBTarjetas.consultarDivisas");
		SumideroMethods.put("BM1604", "BBTarjetas.consultarDetalleDivisas");
		SumideroMethods.put("BM1605", "BBTarjetas.pagarTDCPropia");
		// Codes within a group need not be contiguous; lookups are exact string matches, so
		// "BM1606", "BM1607" and "BM1625", which have no entry here, reach the flag map as a null
		// operation name.
		SumideroMethods.put("BM1627", "BBTarjetas.pagarTDCTerceroProvincial");
		SumideroMethods.put("BM1628", "BBTarjetas.pagarTDCTerceroProvincialToken");
		SumideroMethods.put("BM1608", "BBTarjetas.pagarTDCOtroBanco");
		SumideroMethods.put("BM1609", "BBTarjetas.pagarTDCOtroBancoToken");
		SumideroMethods.put("BM1610", "BBTarjetas.consultarDeudaTDC");
		SumideroMethods.put("BM1611", "BBTarjetas.realizarAvanceEfectivo");
		SumideroMethods.put("BM1612", "BBTarjetas.realizarAvanceEfectivoToken");
		SumideroMethods.put("BM1613", "BBTarjetas.agregarFrecuenteTercero");
		SumideroMethods.put("BM1614", "BBTarjetas.agregarFrecuenteOtroBanco");
		SumideroMethods.put("BM1615", "BBTarjetas.asignarClaveTDC");
		SumideroMethods.put("BM1616", "BBTarjetas.cambiarClaveTDC");
		SumideroMethods.put("BM1617", "BBTarjetas.consultarTDCPorActivar");
		SumideroMethods.put("BM1618", "BBTarjetas.activarTDC");
		SumideroMethods.put("BM1619", "BBTarjetas.cambiarClaveBasicaTDD");
		SumideroMethods.put("BM1620", "BBTarjetas.cambiarClaveAdicionalTDD");
		SumideroMethods.put("BM1621", "BBTarjetas.consultarTarjetas");
		SumideroMethods.put("BM1622", "BBTarjetas.bloquearTarjeta");
		SumideroMethods.put("BM1623", "BBTarjetas.consultarTodosMovPendientes");
		SumideroMethods.put("BM1624", "BBTarjetas.vencimientoTarjetas");
		SumideroMethods.put("BM1626", "BBTarjetas.consultarClientTercero");
		SumideroMethods.put("BM1701", "BBTransferencia.transferenciaPropia");
		SumideroMethods.put("BM1702", "BBTransferencia.transferenciaTerceroProvincial");
		SumideroMethods.put("BM1703", "BBTransferencia.transferenciaOtroBanco");
		SumideroMethods.put("BM1704", "BBTransferencia.donacionFeAlegria");
		SumideroMethods.put("BM1705", "BBTransferencia.transferenciaTerceroProvincialToken");
		SumideroMethods.put("BM1706", "BBTransferencia.transferenciaOtroBancoToken");
		SumideroMethods.put("BM1801", "BBSession.addSession");
		SumideroMethods.put("BM1802", "BBSession.checkSession");
		SumideroMethods.put("BM1803", "BBSession.insertProduct");
		SumideroMethods.put("BM1804", "BBSession.offSession");
		SumideroMethods.put("BM1901", "BBFrecuentes.resgistrarDMovil");
		SumideroMethods.put("BM1902", "BBFrecuentes.resgistrarPAGSERVCANTV");
		SumideroMethods.put("BM1903", "BBFrecuentes.resgistrarPAGSERVDigitel");
		SumideroMethods.put("BM1904", "BBFrecuentes.resgistrarPAGSERVEDC");
		SumideroMethods.put("BM1905", "BBFrecuentes.resgistrarPAGSERVPostMovilnet");
		SumideroMethods.put("BM1906", "BBFrecuentes.resgistrarPAGSERVPostMovistar");
		SumideroMethods.put("BM1907", "BBFrecuentes.resgistrarPAGSERVPreMovistar");
		SumideroMethods.put("BM1908", "BBFrecuentes.resgistrarTDCOtrosBancos");
		SumideroMethods.put("BM1909", "BBFrecuentes.resgistrarTDCTerceros");
		SumideroMethods.put("BM1910", "BBFrecuentes.resgistrarTRANSFOtrosBancos");
		SumideroMethods.put("BM1911", "BBFrecuentes.resgistrarTRANSFTerceros");
		SumideroMethods.put("BM1912", "BBFrecuentes.modificarDMovil");
		SumideroMethods.put("BM1913", "BBFrecuentes.modificarPAGSERVCANTV");
		SumideroMethods.put("BM1914", "BBFrecuentes.modificarPAGSERVDigitel");
		SumideroMethods.put("BM1915", "BBFrecuentes.modificarPAGSERVEDC");
		SumideroMethods.put("BM1916", "BBFrecuentes.modificarPAGSERVPostMovilnet");
		SumideroMethods.put("BM1917", "BBFrecuentes.modificarPAGSERVPostMovistar");
		SumideroMethods.put("BM1918", "BBFrecuentes.modificarPAGSERVPreMovistar");
		SumideroMethods.put("BM1919", "BBFrecuentes.modificarTDCOtrosBancos");
		SumideroMethods.put("BM1920", "BBFrecuentes.modificarTDCTerceros");
		SumideroMethods.put("BM1921", "BBFrecuentes.modificarTRANSFOtrosBancos");
		SumideroMethods.put("BM1922", "BBFrecuentes.modificarTRANSFTerceros");
		SumideroMethods.put("BM1923", "BBFrecuentes.eliminarDMovil");
		SumideroMethods.put("BM1924", "BBFrecuentes.eliminarPAGSERVCANTV");
		SumideroMethods.put("BM1925", "BBFrecuentes.eliminarPAGSERVDigitel");
		SumideroMethods.put("BM1926", "BBFrecuentes.eliminarPAGSERVEDC");
		SumideroMethods.put("BM1927", "BBFrecuentes.eliminarPAGSERVPostMovilnet");
		SumideroMethods.put("BM1928", "BBFrecuentes.eliminarPAGSERVPostMovistar");
		SumideroMethods.put("BM1929", "BBFrecuentes.eliminarPAGSERVPreMovistar");
		SumideroMethods.put("BM1930", "BBFrecuentes.eliminarTDCOtrosBancos");
		SumideroMethods.put("BM1931", "BBFrecuentes.eliminarTDCTerceros");
		SumideroMethods.put("BM1932", "BBFrecuentes.eliminarTRANSFOtrosBancos");
		SumideroMethods.put("BM1933", "BBFrecuentes.eliminarTRANSFTerceros");
		// The BM21xx codes start at "BM2100" and skip "BM2104"; any code without an entry behaves
		// as untracked in canTrace unless a flag was stored under null.
		SumideroMethods.put("BM2100", "BBAccesoCliente.accesoCI");
		SumideroMethods.put("BM2101", "BBAccesoCliente.envioToken");
		SumideroMethods.put("BM2102", "BBAccesoCliente.changePwdToken");
		SumideroMethods.put("BM2103", "BBAccesoCliente.enrollmentUser");
		SumideroMethods.put("BM2105", "BBAccesoCliente.accesoCIEnrollment");
		SumideroMethods.put("BM2201", "BBDineroMovil.cancelarOrden");
		SumideroMethods.put("BM2202", "BBDineroMovil.consultaOrden");
		SumideroMethods.put("BM2203", "BBDineroMovil.emitirOrden");
		SumideroMethods.put("BM2204", "BBDineroMovil.emitirOrdenFrecuente");
		SumideroMethods.put("BM2205", "BBDineroMovil.consultaOrdenStatus");
											
		// These six codes are not put in numeric order, which does not matter because the result
		// is a HashMap and each lookup is by key.
		SumideroMethods.put("BM3003", "BBSmsBanking.altaAfiliacionCliente");
		SumideroMethods.put("BM3006", "BBSmsBanking.bajaAfiliacionCliente");
		SumideroMethods.put("BM3001", "BBSmsBanking.consultaAfiliacionCliente");
		SumideroMethods.put("BM3002", "BBSmsBanking.autenticarCliente");
		SumideroMethods.put("BM3004", "BBSmsBanking.actualizarDispositivo");
		SumideroMethods.put("BM3005", "BBSmsBanking.respuestaClienteCampana");
		
		// The caller receives the only reference to this map; buildMethodList keeps just its key
		// set and canTrace drops it after one lookup.
		return SumideroMethods;
	}
	
	
	/**
	 * For a flag set through one of these constants to be seen by canTrace, the string it holds
	 * must equal, case for case, a value in the table above; here they match the BM21xx entries.
	 */
	public static final String kBBAccesoClienteAccesoCi = "BBAccesoCliente.accesoCI";
	public static final String kBBAccesoClienteEnvioToken = "BBAccesoCliente.envioToken";
	public static final String kBBAccesoClienteChangePwdToken = "BBAccesoCliente.changePwdToken";
	public static final String kBBAccesoClienteEnrollmentUser = "BBAccesoCliente.enrollmentUser";
	public static final String kBBAccesoClienteAccesoCiEnrollment = "BBAccesoCliente.accesoCIEnrollment";
	
	/**
	 * Match the BM2201 to BM2205 entries of the table.
	 */
	public static final String kBBDineroMovilCancelarOrden = "BBDineroMovil.cancelarOrden";
	public static final String kBBDineroMovilConsultaOrden = "BBDineroMovil.consultaOrden";
	public static final String kBBDineroMovilEmitirOrden = "BBDineroMovil.emitirOrden";
	public static final String kBBDineroMovilEmitirOrdenFrecuente = "BBDineroMovil.emitirOrdenFrecuente";
	public static final String kBBDineroMovilConsultaOrdenStatus = "BBDineroMovil.consultaOrdenStatus";
	
	
	
	/**
	 * Match the BM0101 to BM0103 entries, the first codes checked in the worked example in
	 * canTrace.
	 */
	public static final String kBBTokenEnviarToken = "BBToken.enviarToken";
	public static final String kBBTokenEnviarTokenClave = "BBToken.enviarTokenClave";
	public static final String kBBTokenVerificarFrecuente = "BBToken.verificarFrecuente";
	
	/**
	 * Match the BM0201 to BM0210 entries; the constants are declared in a different order from the
	 * table, which has no effect on matching.
	 */
	public static final String kBBChequerasConformarCheque = "BBChequeras.conformarCheque";
	public static final String kBBChequerasSuspenderCheque = "BBChequeras.suspenderCheque";
	public static final String kBBChequerasConformarChequera = "BBChequeras.conformarChequera";
	public static final String kBBChequerasConsultarChequera = "BBChequeras.consultarChequera";
	public static final String kBBChequerasConsultarEstatusChequeras = "BBChequeras.consultarEstatusChequeras";
	public static final String kBBChequerasSolicitarChequeras = "BBChequeras.solicitarChequeras";
	public static final String kBBChequerasConsultarChequerasPermitidas = "BBChequeras.consultarChequerasPermitidas";
	public static final String kBBChequerasActivarChequeras = "BBChequeras.activarChequeras";
	public static final String kBBChequerasConsultarChequerasPendActivar = "BBChequeras.consultarChequerasPendActivar";
	public static final String kBBChequerasConsultarEstatusChequerasCod = "BBChequeras.consultarEstatusChequerasCod";	
	
	/**
	 * Match the BM0301 to BM0309 entries.
	 */
	public static final String kBBClavesAsignarClaveEspecial = "BBClaves.asignarClaveEspecial";
	public static final String kBBClavesDesbloquearClaveEspecial = "BBClaves.desbloquearClaveEspecial";
	public static final String kBBClavesCambiarClaveEspecial = "BBClaves.cambiarClaveEspecial";
	public static final String kBBClavesCambiarClaveSecreta = "BBClaves.cambiarClaveSecreta";
	public static final String kBBClavesAsignarClaveAdicional = "BBClaves.asignarClaveAdicional";
	public static final String kBBClavesCambiarClaveAdicional = "BBClaves.cambiarClaveAdicional";
	public static final String kBBClavesCambiarClaveBasica = "BBClaves.cambiarClaveBasica";
	public static final String kBBClavesCambiarClaveSecretaOlv = "BBClaves.cambiarClaveSecretaOlv";
	public static final String kBBClavesOlvidoClaveSecreta = "BBClaves.olvidoClaveSecreta";
	
	/**
	 * Match the BM0401 and BM0402 entries.
	 */
	public static final String kBBConsultaGlobalConsultar = "BBConsultaGlobal.consultar";
	public static final String kBBConsultaGlobalConsultarSum = "BBConsultaGlobal.consultarSum";
	
	/**
	 * Match the BM0501 and BM0502 entries.
	 */
	public static final String kBBConsultasDBConsultarTablas = "BBConsultasDB.consultarTablas";
	public static final String kBBConsultasDBConsultarMontos = "BBConsultasDB.consultarMontos";
	
	/**
	 * Match the BM0601 and BM0602 entries.
	 */
	public static final String kBBCoordenadasConsultarEstatus = "BBCoordenadas.consultarEstatus";
	public static final String kBBCoordenadasActivar = "BBCoordenadas.activar";
	
	/**
	 * Match the BM0701 to BM0703 entries.
	 */
	public static final String kBBCuentasConsultarMovimientos = "BBCuentas.consultarMovimientos";
	public static final String kBBCuentasConsultarDetalle = "BBCuentas.consultarDetalle";
	public static final String kBBCuentasConsultarPorRango = "BBCuentas.consultarPorRango";

	public static final String kBBFideicomisosConsultarDetalle = "BBFideicomisos.consultarDetalle";
	/**
	 * The constant name says Prestamo but the value is "BBFideicomisos.consultarPretamo", the same
	 * string the table gives code BM0802. What has to agree is the value, so changing only one of
	 * the two would stop flags set through this constant from being found.
	 */
	public static final String kBBFideicomisosConsultarPrestamo = "BBFideicomisos.consultarPretamo";
	public static final String kBBFideicomisosConsultarAnticipo = "BBFideicomisos.consultarAnticipo";
	public static final String kBBFideicomisosRealizarAnticipo = "BBFideicomisos.realizarAnticipo";
	public static final String kBBFideicomisosRealizarPrestamo = "BBFideicomisos.realizarPrestamo";
	public static final String kBBFideicomisosRealizarAnticipoToken = "BBFideicomisos.realizarAnticipoToken";
	public static final String kBBFideicomisosRealizarPrestamoToken = "BBFideicomisos.realizarPrestamoToken";		
	
	/**
	 * Match the BM0901 to BM0903 entries.
	 */
	public static final String kBBModificacionLimitesConsultarOperaciones = "BBModificacionLimites.consultarOperaciones";
	public static final String kBBModificacionLimitesOperar = "BBModificacionLimites.operar";	
	public static final String kBBModificacionLimitesConsultarTDD = "BBModificacionLimites.consultarTDD";
	
	/**
	 * Match the BM1001 to BM1006 entries.
	 */
	public static final String kBBOtrasConsultasDetalleInversiones = "BBOtrasConsultas.detalleInversiones";
	public static final String kBBOtrasConsultasDetallePrestamos = "BBOtrasConsultas.detallePrestamos";
	public static final String kBBOtrasConsultasDetalleFondoMutual = "BBOtrasConsultas.detalleFondoMutual";
	public static final String kBBOtrasConsultasFrecuentesTarjetas = "BBOtrasConsultas.frecuentesTarjetas";
	public static final String kBBOtrasConsultasFrecuentesTransferencias = "BBOtrasConsultas.frecuentesTransferencias";
	public static final String kBBOtrasConsultasFrecuentesServicios = "BBOtrasConsultas.frecuentesServicios";
	
	/**
	 * Match the BM1101 to BM1122 entries. Several constant names differ from the strings they
	 * hold, so go by the value when pairing a constant with a code.
	 */
	public static final String kBBPagoServiciosConsultarProvimillas = "BBPagoServicios.consultarProvimillas";
	public static final String kBBPagoServiciosRecargaDigitelCuenta = "BBPagoServicios.recargaDigitelCuenta";
	public static final String kBBPagoServiciosRecargaDigitelCuentaToken = "BBPagoServicios.recargaDigitelCuentaToken";
	public static final String kBBPagoServiciosRecargaDigitelTDC = "BBPagoServicios.recargaDigitelTDC";
	public static final String kBBPagoServiciosRecargaDigitelTDCToken = "BBPagoServicios.recargaDigitelTDCToken";
	public static final String kBBPagoServiciosPagarEDC = "BBPagoServicios.pagarEDC";
	public static final String kBBPagoServiciosPagarEDCToken = "BBPagoServicios.pagarEDCToken";
	public static final String kBBPagoServiciosConsultarDeudaEDC = "BBPagoServicios.consultarDeudaEDC";
	public static final String kBBPagoServiciosAgregarFrecEDC = "BBPagoServicios.agregarFrecEDC";
	/**
	 * Holds "consultarDeudaCantV" in mixed case; matching is case-sensitive, so this string must
	 * keep exactly the spelling used for BM1110.
	 */
	public static final String kBBPagoServiciosConsultarDeudaCANTV = "BBPagoServicios.consultarDeudaCantV";
	/**
	 * Named for paying, but holds "BBPagoServicios.consultarPagarCantV", the value the table gives
	 * BM1111; the next constant pairs in the same way with BM1112.
	 */
	public static final String kBBPagoServiciosPagarCANTV = "BBPagoServicios.consultarPagarCantV";
	public static final String kBBPagoServiciosPagarCANTVToken = "BBPagoServicios.consultarPagarCantVToken";
	public static final String kBBPagoServiciosAgregarFrecCANTV = "BBPagoServicios.agregarFrecCantV";
	public static final String kBBPagoServiciosConsultarDeudaMovistarPostPago = "BBPagoServicios.consultarDeudaMovistarPostPago";
	public static final String kBBPagoServiciosPagarMovistarPostPago = "BBPagoServicios.pagarMovistarPostPago";
	public static final String kBBPagoServiciosPagarMovistarPostPagoToken = "BBPagoServicios.pagarMovistarPostPagoToken";
	public static final String kBBPagoServiciosAgregarFrecMovistarPostPago = "BBPagoServicios.agregarFrecMovistarPostPago";
	public static final String kBBPagoServiciosAgregarFrecMovilnetPostPago = "BBPagoServicios.agregarFrecMovilnetPostPago";
	public static final String kBBPagoServiciosPagarMovilnetPostPago = "BBPagoServicios.pagarMovilnetPostPago";
	public static final String kBBPagoServiciosPagarMovilnetPostPagoToken = "BBPagoServicios.pagarMovilnetPostPagoToken";
	/**
	 * Match the BM1121 and BM1122 entries; the lower-case letter after "PagoServicios" in these
	 * two names does not affect the strings they hold.
	 */
	public static final String kBBPagoServiciosrecargaMovistar = "BBPagoServicios.recargaMovistar";
	public static final String kBBPagoServiciosrecargaMovistarToken = "BBPagoServicios.recargaMovistarToken";	
	
	/**
	 * Match the BM1201 to BM1204 entries, listed here in a different order from the table.
	 */
	public static final String kBBPosicionGlobalConsultaDetallada = "BBPosicionGlobal.consultaDetallada";
	public static final String kBBPosicionGlobalConsultaDetalladaFM = "BBPosicionGlobal.consultaDetalladaFM";
	public static final String kBBPosicionGlobalConsultaIntegrada = "BBPosicionGlobal.consultaIntegrada";
	public static final String kBBPosicionGlobalConsultaIntegradaMovil = "BBPosicionGlobal.consultaIntegradaMovil";
	
	/**
	 * Match the BM1301 and BM1302 entries.
	 */
	public static final String kBBProvitextoLineaConsultarProvitexto = "BBProvitextoLinea.consultarProvitexto";
	public static final String kBBProvitextoLineaOperarProvitexto = "BBProvitextoLinea.operarProvitexto";	
	
	/**
	 * Match the BM1401 and BM1402 entries.
	 */
	public static final String kBBSeguridadValidarDatos = "BBSeguridad.validarDatos";
	public static final String kBBSeguridadValidarDatosTarjeta = "BBSeguridad.validarDatosTarjeta";
	
	/**
	 * Match the BM1501 to BM1505 entries.
	 */
	public static final String kBBServiciosVipConsultarContacteEjecutivo = "BBServiciosVip.consultarContacteEjecutivo";
	public static final String kBBServiciosVipEnviarContacteEjecutivo = "BBServiciosVip.enviarContacteEjecutivo";
	public static final String kBBServiciosVipConsultarListaSalasVip = "BBServiciosVip.consultarListaSalasVip";
	public static final String kBBServiciosVipConsultarHorariosSala = "BBServiciosVip.consultarHorariosSala";
	public static final String kBBServiciosVipRealizarReserva = "BBServiciosVip.realizarReserva";
	
	/**
	 * Match the BM1801 to BM1804 entries.
	 */
	public static final String kBBSessionAddSession = "BBSession.addSession";
	public static final String kBBSessionCheckSession = "BBSession.checkSession";
	public static final String kBBSessionInsertProduct = "BBSession.insertProduct";
	public static final String kBBSessionOffSession = "BBSession.offSession";
	
	/**
	 * Match the BBTarjetas values given to the BM16xx codes, including BM1627 and BM1628 for the
	 * two third-party payment constants.
	 */
	public static final String kBBTarjetasConsultarMovimientosPendientes = "BBTarjetas.consultarMovimientosPendientes";
	public static final String kBBTarjetasConsultarDevoluciones = "BBTarjetas.consultarDevoluciones";
	public static final String kBBTarjetasConsultarDivisas = "BBTarjetas.consultarDivisas";
	public static final String kBBTarjetasConsultarDetalleDivisas = "BBTarjetas.consultarDetalleDivisas";
	public static final String kBBTarjetasPagarTDCPropia = "BBTarjetas.pagarTDCPropia";
	public static final String kBBTarjetasPagarTDCTerceroProvincial = "BBTarjetas.pagarTDCTerceroProvincial";
	public static final String kBBTarjetasPagarTDCTerceroProvincialToken = "BBTarjetas.pagarTDCTerceroProvincialToken";
	public static final String kBBTarjetasPagarTDCOtroBanco = "BBTarjetas.pagarTDCOtroBanco";
	public static final String kBBTarjetasPagarTDCOtroBancoToken = "BBTarjetas.pagarTDCOtroBancoToken";
	/**
	 * Holds "BBTarjetas.consultarDeudaTDC", the value for BM1610, although its name also contains
	 * "Pagar".
	 */
	public static final String kBBTarjetasPagarConsultarDeudaTDC = "BBTarjetas.consultarDeudaTDC";
	public static final String kBBTarjetasRealizarAvanceEfectivo = "BBTarjetas.realizarAvanceEfectivo";
	public static final String kBBTarjetasRealizarAvanceEfectivoToken = "BBTarjetas.realizarAvanceEfectivoToken";
	public static final String kBBTarjetasAgregarFrecuenteTercero = "BBTarjetas.agregarFrecuenteTercero";
	public static final String kBBTarjetasAgregarFrecuenteOtroBanco = "BBTarjetas.agregarFrecuenteOtroBanco";
	public static final String kBBTarjetasAsignarClaveTDC = "BBTarjetas.asignarClaveTDC";
	public static final String kBBTarjetasCambiarClaveTDC = "BBTarjetas.cambiarClaveTDC";
	public static final String kBBTarjetasConsultarTDCPorActivar = "BBTarjetas.consultarTDCPorActivar";
	public static final String kBBTarjetasActivarTDC = "BBTarjetas.activarTDC";
	public static final String kBBTarjetasCambiarClaveBasicaTDD = "BBTarjetas.cambiarClaveBasicaTDD";
	public static final String kBBTarjetasCambiarClaveAdicionalTDD = "BBTarjetas.cambiarClaveAdicionalTDD";
	public static final String kBBTarjetasConsultarTarjetas = "BBTarjetas.consultarTarjetas";
	public static final String kBBTarjetasBloquearTarjeta = "BBTarjetas.bloquearTarjeta";
	public static final String kBBTarjetasConsultarTodosMovPendientes = "BBTarjetas.consultarTodosMovPendientes";
	public static final String kBBTarjetasVencimientoTarjetas = "BBTarjetas.vencimientoTarjetas";
	/**
	 * Holds "BBTarjetas.consultarClientTercero", singular and without the final "e" of its name,
	 * the exact value given to BM1626.
	 */
	public static final String kBBTarjetasConsultarClienteTerceros = "BBTarjetas.consultarClientTercero";
	
	/**
	 * Match the BM1701 to BM1706 entries.
	 */
	public static final String kBBTransferenciaTransferenciaPropia = "BBTransferencia.transferenciaPropia";
	public static final String kBBTransferenciaTransferenciaTerceroProvincial = "BBTransferencia.transferenciaTerceroProvincial";
	public static final String kBBTransferenciaTransferenciaOtroBanco = "BBTransferencia.transferenciaOtroBanco";
	public static final String kBBTransferenciaDonacionFeAlegria = "BBTransferencia.donacionFeAlegria";
	public static final String kBBTransferenciaTransferenciaTerceroProvincialToken = "BBTransferencia.transferenciaTerceroProvincialToken";
	public static final String kBBTransferenciaTransferenciaOtroBancoToken = "BBTransferencia.transferenciaOtroBancoToken";	
	
	
	/**
	 * These names say Registrar, but the strings hold "resgistrar", exactly as the table stores
	 * the values for BM1901 to BM1911; the strings must keep that spelling for flags to match.
	 */
	public static final String kBBFrecuentesRegistrarDMovil = "BBFrecuentes.resgistrarDMovil";
	public static final String kBBFrecuentesRegistrarPAGSERVCANTV = "BBFrecuentes.resgistrarPAGSERVCANTV";
	public static final String kBBFrecuentesRegistrarPAGSERVDigitel = "BBFrecuentes.resgistrarPAGSERVDigitel";
	public static final String kBBFrecuentesRegistrarPAGSERVEDC = "BBFrecuentes.resgistrarPAGSERVEDC";
	public static final String kBBFrecuentesRegistrarPAGSERVPostMovilnet = "BBFrecuentes.resgistrarPAGSERVPostMovilnet";
	public static final String kBBFrecuentesRegistrarPAGSERVPostMovistar = "BBFrecuentes.resgistrarPAGSERVPostMovistar";
	public static final String kBBFrecuentesRegistrarPAGSERVPreMovistar = "BBFrecuentes.resgistrarPAGSERVPreMovistar";
	public static final String kBBFrecuentesRegistrarTDCOtrosBancos = "BBFrecuentes.resgistrarTDCOtrosBancos";
	public static final String kBBFrecuentesRegistrarTDCTerceros = "BBFrecuentes.resgistrarTDCTerceros";
	public static final String kBBFrecuentesRegistrarTRANSFOtrosBancos = "BBFrecuentes.resgistrarTRANSFOtrosBancos";
	public static final String kBBFrecuentesRegistrarTRANSFTerceros = "BBFrecuentes.resgistrarTRANSFTerceros";
	
	/**
	 * Match the BM1912 to BM1922 entries.
	 */
	public static final String kBBFrecuentesModificarDMovil = "BBFrecuentes.modificarDMovil";
	public static final String kBBFrecuentesModificarPAGSERVCANTV = "BBFrecuentes.modificarPAGSERVCANTV";
	public static final String kBBFrecuentesModificarPAGSERVDigitel = "BBFrecuentes.modificarPAGSERVDigitel";
	public static final String kBBFrecuentesModificarPAGSERVEDC = "BBFrecuentes.modificarPAGSERVEDC";
	public static final String kBBFrecuentesModificarPAGSERVPostMovilnet = "BBFrecuentes.modificarPAGSERVPostMovilnet";
	public static final String kBBFrecuentesModificarPAGSERVPostMovistar = "BBFrecuentes.modificarPAGSERVPostMovistar";
	public static final String kBBFrecuentesModificarPAGSERVPreMovistar = "BBFrecuentes.modificarPAGSERVPreMovistar";
	public static final String kBBFrecuentesModificarTDCOtrosBancos = "BBFrecuentes.modificarTDCOtrosBancos";
	public static final String kBBFrecuentesModificarTDCTerceros = "BBFrecuentes.modificarTDCTerceros";
	public static final String kBBFrecuentesModificarTRANSFOtrosBancos = "BBFrecuentes.modificarTRANSFOtrosBancos";
	public static final String kBBFrecuentesModificarTRANSFTerceros = "BBFrecuentes.modificarTRANSFTerceros";
	
	/**
	 * Match the BM1923 to BM1933 entries.
	 */
	public static final String kBBFrecuentesEliminarDMovil = "BBFrecuentes.eliminarDMovil";
	public static final String kBBFrecuentesEliminarPAGSERVCANTV = "BBFrecuentes.eliminarPAGSERVCANTV";
	public static final String kBBFrecuentesEliminarPAGSERVDigitel = "BBFrecuentes.eliminarPAGSERVDigitel";
	public static final String kBBFrecuentesEliminarPAGSERVEDC = "BBFrecuentes.eliminarPAGSERVEDC";
	public static final String kBBFrecuentesEliminarPAGSERVPostMovilnet = "BBFrecuentes.eliminarPAGSERVPostMovilnet";
	public static final String kBBFrecuentesEliminarPAGSERVPostMovistar = "BBFrecuentes.eliminarPAGSERVPostMovistar";
	public static final String kBBFrecuentesEliminarPAGSERVPreMovistar = "BBFrecuentes.eliminarPAGSERVPreMovistar";
	public static final String kBBFrecuentesEliminarTDCOtrosBancos = "BBFrecuentes.eliminarTDCOtrosBancos";
	public static final String kBBFrecuentesEliminarTDCTerceros = "BBFrecuentes.eliminarTDCTerceros";
	public static final String kBBFrecuentesEliminarTRANSFOtrosBancos = "BBFrecuentes.eliminarTRANSFOtrosBancos";
	public static final String kBBFrecuentesEliminarTRANSFTerceros = "BBFrecuentes.eliminarTRANSFTerceros";
	
	//SMS Banking
	public static final String kBBSmsBankingAltaAfiliacionCliente = "BBSmsBanking.altaAfiliacionCliente";
	/**
	 * Together with the constant above, these match the six BM3001 to BM3006 entries, which the
	 * table puts in a different order from these declarations.
	 */
	public static final String kBBSmsBankingBajaAfiliacionCliente = "BBSmsBanking.bajaAfiliacionCliente";
	public static final String kBBSmsBankingConsultaAfiliacionCliente = "BBSmsBanking.consultaAfiliacionCliente";
	public static final String kBBSmsBankingAutenticarCliente = "BBSmsBanking.autenticarCliente";	
	public static final String kBBSmsBankingActualizarDispositivo = "BBSmsBanking.actualizarDispositivo";
	public static final String kBBSmsBankingRespuestaClienteCampana = "BBSmsBanking.respuestaClienteCampana";
	
	


}
