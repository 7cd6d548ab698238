/*
 * A plain mutable record of twenty-one values, twenty strings and one Double, each with a matching
 * getter and setter. It does no validation, parsing or formatting. Values come in either all at
 * once through the full constructor, or one at a time through setters after the empty constructor.
 * ReturnsPaymentList stores these objects and looks them up by codRefOriginal.
 */
package com.rensatec.buzz.model;

/**
 * Does not override equals or hashCode, so list lookups such as indexOf match only the same
 * instance, not another object with equal field values.
 */
public class ReturnsPayment {

    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly without the accessors.
     */
    String codBancoBen;
    String codBancoDestino;
    String codBancoOrden;
    String codCuentaOrd;
    String codDevolucion;
    String codOficinaBenef;
    String codOficinaOrden;
    /**
     * ReturnsPaymentList matches its identifier lookup against this field with String.equals, so
     * it must hold exactly the text callers search for, case included.
     */
    String codRefOriginal;
    /**
     * Both fh fields keep their text as given; nothing here parses or checks them, so any ordering
     * or comparison is left to callers working on strings.
     */
    String fhDevolucion;
    String fhRegistro;
    /**
     * The only numeric field. As a boxed Double it can be null, and unboxing it into a double
     * without a check throws NullPointerException.
     */
    Double monCD;
    String nomArchivo;
    String nomBeneficiario;
    String nomCredito;
    String nomDebito;
    String numCuentaBenef;
    String numCuentaOrden;
    String numTarjetaBenef;
    String tipDevolucion;
    String desMotivo;
    String desSugerencia;

    /**
     * Leaves every field null until its setter is called.
     */
    public ReturnsPayment() {
    }

    /**
     * Arguments are positional and mostly the same type, so swapping two String arguments still
     * compiles and silently stores values under the wrong fields; keep call sites in the declared
     * order.
     */
    public ReturnsPayment(String codBancoBen, String codBancoDestino,
                          String codBancoOrden, String codCuentaOrd, String codDevolucion,
                          String codOficinaBenef, String codOficinaOrden,
                          String codRefOriginal, String fhDevolucion, String fhRegistro,
                          Double monCD, String nomArchivo, String nomBeneficiario,
                          String nomCredito, String nomDebito, String numCuentaBenef,
                          String numCuentaOrden, String numTarjetaBenef,
                          String tipDevolucion, String desMotivo, String desSugerencia) {
        // This only runs Object's constructor and has no other effect.
        super();
        // Each value is stored as given, null included.
        this.codBancoBen = codBancoBen;
        this.codBancoDestino = codBancoDestino;
        this.codBancoOrden = codBancoOrden;
        this.codCuentaOrd = codCuentaOrd;
        this.codDevolucion = codDevolucion;
        this.codOficinaBenef = codOficinaBenef;
        this.codOficinaOrden = codOficinaOrden;
        this.codRefOriginal = codRefOriginal;
        this.fhDevolucion = fhDevolucion;
        this.fhRegistro = fhRegistro;
        this.monCD = monCD;
        this.nomArchivo = nomArchivo;
        this.nomBeneficiario = nomBeneficiario;
        this.nomCredito = nomCredito;
        this.nomDebito = nomDebito;
        this.numCuentaBenef = numCuentaBenef;
        this.numCuentaOrden = numCuentaOrden;
        this.numTarjetaBenef = numTarjetaBenef;
        this.tipDevolucion = tipDevolucion;
        this.desMotivo = desMotivo;
        this.desSugerencia = desSugerencia;
    }

    public String getCodBancoBen() {
        return codBancoBen;
    }

    public void setCodBancoBen(String codBancoBen) {
        this.codBancoBen = codBancoBen;
    }

    public String getCodBancoDestino() {
        return codBancoDestino;
    }

    public void setCodBancoDestino(String codBancoDestino) {
        this.codBancoDestino = codBancoDestino;
    }

    public String getCodBancoOrden() {
        return codBancoOrden;
    }

    public void setCodBancoOrden(String codBancoOrden) {
        this.codBancoOrden = codBancoOrden;
    }

    public String getCodCuentaOrd() {
        return codCuentaOrd;
    }

    public void setCodCuentaOrd(String codCuentaOrd) {
        this.codCuentaOrd = codCuentaOrd;
    }

    public String getCodDevolucion() {
        return codDevolucion;
    }

    public void setCodDevolucion(String codDevolucion) {
        this.codDevolucion = codDevolucion;
    }

    public String getCodOficinaBenef() {
        return codOficinaBenef;
    }

    public void setCodOficinaBenef(String codOficinaBenef) {
        this.codOficinaBenef = codOficinaBenef;
    }

    public String getCodOficinaOrden() {
        return codOficinaOrden;
    }

    public void setCodOficinaOrden(String codOficinaOrden) {
        this.codOficinaOrden = codOficinaOrden;
    }

    public String getCodRefOriginal() {
        return codRefOriginal;
    }

    public void setCodRefOriginal(String codRefOriginal) {
        this.codRefOriginal = codRefOriginal;
    }

    public String getFhDevolucion() {
        return fhDevolucion;
    }

    public void setFhDevolucion(String fhDevolucion) {
        this.fhDevolucion = fhDevolucion;
    }

    public String getFhRegistro() {
        return fhRegistro;
    }

    public void setFhRegistro(String fhRegistro) {
        this.fhRegistro = fhRegistro;
    }

    /**
     * Returns the stored Double or null, never a default of zero.
     */
    public Double getMonCD() {
        return monCD;
    }

    /**
     * Accepts null, which clears the amount.
     */
    public void setMonCD(Double monCD) {
        this.monCD = monCD;
    }

    public String getNomArchivo() {
        return nomArchivo;
    }

    public void setNomArchivo(String nomArchivo) {
        this.nomArchivo = nomArchivo;
    }

    public String getNomBeneficiario() {
        return nomBeneficiario;
    }

    public void setNomBeneficiario(String nomBeneficiario) {
        this.nomBeneficiario = nomBeneficiario;
    }

    public String getNomCredito() {
        return nomCredito;
    }

    public void setNomCredito(String nomCredito) {
        this.nomCredito = nomCredito;
    }

    public String getNomDebito() {
        return nomDebito;
    }

    public void setNomDebito(String nomDebito) {
        this.nomDebito = nomDebito;
    }

    public String getNumCuentaBenef() {
        return numCuentaBenef;
    }

    public void setNumCuentaBenef(String numCuentaBenef) {
        this.numCuentaBenef = numCuentaBenef;
    }

    public String getNumCuentaOrden() {
        return numCuentaOrden;
    }

    public void setNumCuentaOrden(String numCuentaOrden) {
        this.numCuentaOrden = numCuentaOrden;
    }

    public String getNumTarjetaBenef() {
        return numTarjetaBenef;
    }

    public void setNumTarjetaBenef(String numTarjetaBenef) {
        this.numTarjetaBenef = numTarjetaBenef;
    }

    public String getTipDevolucion() {
        return tipDevolucion;
    }

    public void setTipDevolucion(String tipDevolucion) {
        this.tipDevolucion = tipDevolucion;
    }

    public String getDesMotivo() {
        return desMotivo;
    }

    public void setDesMotivo(String desMotivo) {
        this.desMotivo = desMotivo;
    }

    public String getDesSugerencia() {
        return desSugerencia;
    }

    public void setDesSugerencia(String desSugerencia) {
        this.desSugerencia = desSugerencia;
    }


}
