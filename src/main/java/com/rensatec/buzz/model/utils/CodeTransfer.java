/*
 * Holds either a transfer code or a beneficiary name, chosen by which constructor is used; the
 * field that is not set stays as the empty string.
 */
package com.rensatec.buzz.model.utils;

public class CodeTransfer {

    String codigoTransferencia = "";
    String nombreBeneficiario = "";

    public CodeTransfer(String code){
        this.codigoTransferencia = code;
    }

    /**
     * The boolean only selects this constructor overload.
     */
    public CodeTransfer(String name, boolean second){
        this.nombreBeneficiario = name;
    }

    public String getCodigoTransferencia(){
        return this.codigoTransferencia;
    }

    public String getNombreBeneficiarioBeneficiario(){
        return this.nombreBeneficiario;
    }


}
