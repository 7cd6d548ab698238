/*
 * Holds one card movement as a mutable record whose fields are filled by whichever of seven
 * constructors matches the data source: a full form with Rts data, payment holders and flags, two
 * Lci-list forms, and several narrower forms that each fill a different subset, mostly of the
 * Spanish-named fields. Fields a constructor does not touch stay null, false or 0, so most getters
 * may return null. Three nested Serializable holders, Rts, CustomizablePayment and
 * CustomizedPayment, carry grouped values fixed at construction. A note, associated files and the
 * matched fucPoi are attached afterwards through setters.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.location.operations.POI;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * There is no no-arg constructor, so every instance comes from one of the seven constructors
 * below, and the one used decides which fields carry data.
 */
public class CardMovement {

    public static class Rts implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized instances readable across recompiles as long
         * as the field layout stays compatible; change it only when the serialized form changes
         * incompatibly.
         */
        private static final long serialVersionUID = -2526025164191398055L;

        private String datetime;

        private String idadquir;

        private String numident;

        public Rts(String datetime, String idadquir, String numident) {

            this.datetime = datetime;
            this.idadquir = idadquir;
            this.numident = numident;
        }

        @CheckForNull
        public String getDatetime() {

            return datetime;
        }

        @CheckForNull
        public String getIdadquir() {

            return idadquir;
        }

        @CheckForNull
        public String getNumident() {

            return numident;
        }
    }

    /**
     * Holds an amount and a term range exactly as given; the constructor neither checks minTerm
     * against maxTerm nor rejects nulls, so callers must handle either bound being absent.
     */
    public static class CustomizablePayment implements Serializable {

        private static final long serialVersionUID = -7241013528483218260L;

        private Double amount;

        private Integer minTerm;

        private Integer maxTerm;

        public CustomizablePayment(Double amount, Integer minTerm, Integer maxTerm) {

            this.amount = amount;
            this.minTerm = minTerm;
            this.maxTerm = maxTerm;
        }

        @CheckForNull
        public Double getAmount() {

            return amount;
        }

        @CheckForNull
        public Integer getMinTerm() {

            return minTerm;
        }

        @CheckForNull
        public Integer getMaxTerm() {

            return maxTerm;
        }
    }

    /**
     * Eight values stored as given; nothing here derives one from another, so totalAmount, termFee
     * and firstFee are only as consistent as the code that built them.
     */
    public static class CustomizedPayment implements Serializable {

        private static final long serialVersionUID = 1461972272502186119L;

        private Integer term;

        private Double pendingAmount;

        private Integer pendingTerm;

        private Double termFee;

        private Double firstFee;

        private Double totalAmount;

        private Date requestDate;

        private Date valueDate;

        /**
         * Parameter order matches the field order, with the two Date arguments last, requestDate
         * before valueDate; swapping them still compiles.
         */
        public CustomizedPayment(Integer term, Double pendingAmount, Integer pendingTerm,
                                 Double termFee, Double firstFee, Double totalAmount, Date requestDate,
                                 Date valueDate) {

            this.term = term;
            this.pendingAmount = pendingAmount;
            this.pendingTerm = pendingTerm;
            this.termFee = termFee;
            this.firstFee = firstFee;
            this.totalAmount = totalAmount;
            this.requestDate = requestDate;
            this.valueDate = valueDate;
        }

        @CheckForNull
        public Integer getTerm() {

            return term;
        }

        @CheckForNull
        public Double getPendingAmount() {

            return pendingAmount;
        }

        @CheckForNull
        public Integer getPendingTerm() {

            return pendingTerm;
        }

        @CheckForNull
        public Double getTermFee() {

            return termFee;
        }

        @CheckForNull
        public Double getFirstFee() {

            return firstFee;
        }

        @CheckForNull
        public Double getTotalAmount() {

            return totalAmount;
        }

        @CheckForNull
        public Date getRequestDate() {

            return requestDate;
        }

        @CheckForNull
        public Date getValueDate() {

            return valueDate;
        }
    }

    private String cardId;
    private String description;
    private Date operationDate;
    private Double amount;
    private String concept;
    private String currency;
    private String id;
    private String codigoOperacion;
    /**
     * Set only by the full constructor; every other constructor leaves it null, which getRTS then
     * returns.
     */
    private Rts rts;
    private String fuc;


    /**
     * Fecha de valor RTS
     */
    private Date valueDate;

    /**
     * Kept as raw text rather than a Date, and set only by the full constructor.
     */
    private String extractDate;

    private String originalCurrency;
    private Double originalAmount;

    /**
     * These primitive flags default to false whenever a constructor other than the full one builds
     * the movement, so false can mean either a real false or a value never supplied.
     */
    private boolean isPurchase;
    private boolean isAuthorized;
    private Card.ComplementaryCard complementaryCard;
    private boolean isDebit;
    private boolean isVirtualTPV;

    private CustomizablePayment customizablePayment;
    private CustomizedPayment customizedPayment;

    private boolean hasExtract;

    /**
     * Not completed in extract date format, so it will have to be parsed before usage.
     */
    private String extractCardDate;

    /**
     * Defaults to 0 unless the full constructor or setOriginalOrder assigns it, so a default 0
     * cannot be told apart from an explicit 0.
     */
    private long originalOrder;
    private String numAutorization;
    private String cuentaOrigen;
    private String numEmision;
    private String lugarOperacion;
    private String tipoLci;
    private String numExt;
    private String numMov;
    private String fecha;
    private Double interes;
    private String cuotasS;
    private String cuotasC;
    private String cuotasP;
    private Double mCancelados;
    private Double montoS;
    private String numInteres;
    /**
     * Attached after construction through setNote; hasNote treats a Note without an id the same as
     * no note at all.
     */
    private Note note;

    private AssociatedFileList associatedFiles;

    private String cuota;
    private Double montoCuota;

    //FUC POI information matched
    private POI fucPoi;
    /**
     * Boxed so it has three states: null until setValidFucPoi runs, then true or false; unboxing
     * the result of isValidFucPoi before it is set throws NullPointerException.
     */
    private Boolean validFucPoi;

    /**
     * No constructor or setter in this class assigns it, so getLciAdvance returns null unless a
     * subclass or same-package code sets the field.
     */
    protected CardMovement lciAdvance;
    /**
     * Each list is stored by reference from its constructor, so later changes the caller makes to
     * that list show through the getters.
     */
    private List<Lci> listCuota;
    private List<Lci> listCuotaConsume;


    private String montoServicio;
    private String fechaContrado;
    private String fechaOperacion;
    private String position;

    public String getFechaOperacion() {
        return fechaOperacion;
    }


    public void setFechaOperacion(String fechaOperacion) {
        this.fechaOperacion = fechaOperacion;
    }


    public String getFechaContrado() {
        return fechaContrado;
    }


    public void setFechaContrado(String fechaContrado) {
        this.fechaContrado = fechaContrado;
    }


    public String getCuentaOrigen() {
        return cuentaOrigen;
    }


    public void setCuentaOrigen(String cuentaOrigen) {
        this.cuentaOrigen = cuentaOrigen;
    }


    public String getNumEmision() {
        return numEmision;
    }


    public void setNumEmision(String numEmision) {
        this.numEmision = numEmision;
    }


    public String getLugarOperacion() {
        return lugarOperacion;
    }


    public void setLugarOperacion(String lugarOperacion) {
        this.lugarOperacion = lugarOperacion;
    }


    public Double getMontoCuota() {
        return montoCuota;
    }


    public void setMontoCuota(Double montoCuota) {
        this.montoCuota = montoCuota;
    }


    public String getNumMov() {
        return numMov;
    }


    public void setNumMov(String numMov) {
        this.numMov = numMov;
    }


    public Double getMontoS() {
        return montoS;
    }


    public void setMontoS(Double montoS) {
        this.montoS = montoS;
    }


    public Double getmCancelados() {
        return mCancelados;
    }


    public void setmCancelados(Double mCancelados) {
        this.mCancelados = mCancelados;
    }


    public String getCuotasS() {
        return cuotasS;
    }


    public void setCuotasS(String cuotasS) {
        this.cuotasS = cuotasS;
    }


    public String getCuotasC() {
        return cuotasC;
    }


    public void setCuotasC(String cuotasC) {
        this.cuotasC = cuotasC;
    }


    public String getCuotasP() {
        return cuotasP;
    }


    public void setCuotasP(String cuotasP) {
        this.cuotasP = cuotasP;
    }


    public String getFecha() {
        return fecha;
    }


    public void setFecha(String fecha) {
        this.fecha = fecha;
    }


    public Double getInteres() {
        return interes;
    }


    public void setInteres(Double interes) {
        this.interes = interes;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getNumInteres() {
        return numInteres;
    }


    public void setNumInteres(String numInteres) {
        this.numInteres = numInteres;
    }


    public String getNumExt() {
        return numExt;
    }


    public void setNumExt(String numExt) {
        this.numExt = numExt;
    }


    public String getTipoLci() {
        return tipoLci;
    }


    public void setTipoLci(String tipoLci) {
        this.tipoLci = tipoLci;
    }


    public List<Lci> getListCuota() {
        return listCuota;
    }


    /**
     * Builds a movement carrying only the given list as listCuota; every other field keeps its
     * default, so getAmount, getConcept and the rest return null.
     */
    public CardMovement(final List<Lci> listCuota) {
		this.listCuota = listCuota;
	}


    /**
     * Told apart from the single-list constructor by the extra Boolean argument, this one stores
     * the list in listCuotaConsume and leaves listCuota null.
     */
    public CardMovement(final List<Lci> listCuota, final Boolean consume) {
        this.listCuotaConsume = listCuota;
    }


    public List<Lci> getListCuotaConsume() {
        return listCuotaConsume;
    }


    public String getCuota() {
        return cuota;
    }


    public void setCuota(String cuota) {
        this.cuota = cuota;
    }


    public String getCodigoOperacion() {
        return codigoOperacion;
    }


    public void setCodigoOperacion(String codigoOperacion) {
        this.codigoOperacion = codigoOperacion;
    }


    public String getMontoServicio() {
        return this.montoServicio;
    }


    public void setMontoServicio(String montoServicio) {
        this.montoServicio = montoServicio;
    }


    public String getPosition() {
        return position;
    }


    public void setPosition(String position) {
        this.position = position;
    }


    /**
     * Fills both Spanish-named and general fields from one row: amount mirrors montoS and concept
     * mirrors description, so for montoS 150.0 both getMontoS and getAmount return 150.0. The Date
     * fecha becomes operationDate, while the text fechaTexto goes to the String field fecha.
     */
    public CardMovement(Double montoS, Double mCancelados, String cuotasS, String cuotasC, String cuotasP, Date fecha, Double interes, String description, Double montoCuota, String fechaTexto) {
        this.montoS = montoS;
        this.mCancelados = mCancelados;
        this.cuotasS = cuotasS;
        this.cuotasC = cuotasC;
        this.cuotasP = cuotasP;
        this.interes = interes;
        this.description = description;
        this.montoCuota = montoCuota;
        this.amount = montoS;
        // Currency is fixed to the literal "Bs." for every movement built here; no argument can
        // change it.
        this.currency = "Bs.";
        this.concept = description;
        this.operationDate = fecha;
        this.fecha = fechaTexto;
    }

    /**
     * Fills the Spanish-named reference fields alongside the common ones; id, rts, currency and
     * the boolean flags stay unset.
     */
    public CardMovement(String cardId, Date operationDate, String codigoOperacion, Double amount, String concept, String numAutorization, Date valueDate, String description, String numMov, String numExt, String numEmision, String cuentaOrigen, String tipoLci, String fechaContrado, String fechaOperacion, String montoServicio) {
        this.cardId = cardId;
        this.operationDate = operationDate;
        this.codigoOperacion = codigoOperacion;
        this.amount = amount;
        this.concept = concept;
        // The same concept string also becomes lugarOperacion, so getConcept and getLugarOperacion
        // return equal values for movements built here.
        this.lugarOperacion = concept;
        this.numAutorization = numAutorization;
        this.valueDate = valueDate;
        this.description = description;
        this.numMov = numMov;
        this.numExt = numExt;
        this.numEmision = numEmision;
        this.cuentaOrigen = cuentaOrigen;
        this.tipoLci = tipoLci;
        this.fechaContrado = fechaContrado;
        this.fechaOperacion = fechaOperacion;
        this.montoServicio = montoServicio;
    }

    /**
     * The only constructor that sets id, rts, fuc, extractDate, originalCurrency, originalAmount,
     * the flags, both payment holders, hasExtract, extractCardDate and originalOrder; it leaves
     * description and every Spanish-named field null.
     */
    public CardMovement(final String cardId, final String id, final Rts rts, final String fuc, final String concept,
                               final Date
                                       operationDate, final Date valueDate, final String extractDate,
                               final
                               String
                                       currency,
                               final String originalCurrency, final Double amount, final Double originalAmount,
                               final boolean isPurchase, final boolean isAuthorized, final Card.ComplementaryCard
                                               complementaryCard,
                               final boolean isDebit, final boolean isVirtualTPV,
                               final CustomizablePayment customizablePayment,
                               final CustomizedPayment customizedPayment, final boolean hasExtract,
                               final String
                                       extractCardDate, final long originalOrder) {

        this.cardId = cardId;
        this.id = id;
        this.rts = rts;
        this.fuc = fuc;
        this.concept = concept;
        this.operationDate = operationDate;
        this.valueDate = valueDate;
        this.extractDate = extractDate;
        this.currency = currency;
        this.originalCurrency = originalCurrency;
        this.amount = amount;
        this.originalAmount = originalAmount;
        this.isPurchase = isPurchase;
        this.isAuthorized = isAuthorized;
        this.complementaryCard = complementaryCard;
        this.isDebit = isDebit;
        this.isVirtualTPV = isVirtualTPV;
        this.customizablePayment = customizablePayment;
        this.customizedPayment = customizedPayment;
        this.hasExtract = hasExtract;
        this.extractCardDate = extractCardDate;
        this.originalOrder = originalOrder;
    }

    /**
     * Parameter names differ from field names here: autoriz fills numAutorization and codOper
     * fills codigoOperacion. Currency comes from the caller, while description, valueDate and id
     * stay null.
     */
    public CardMovement(final String cardId,
                               final String concept,
                               final Date operationDate, final Double amount, final String autoriz,
                               final String currency, final String cuota, final String tipoLci,
                               final String numInteres,final String numExt, final String numMov, final String codOper ){
        this.cardId = cardId;
        this.concept = concept;
        this.operationDate = operationDate;
        this.amount = amount;
        this.numAutorization= autoriz;
        this.currency = currency;
        this.cuota = cuota;
        this.tipoLci = tipoLci;
        this.numInteres = numInteres;
        this.numExt = numExt;
        this.numMov = numMov;
        this.codigoOperacion = codOper;
    }

    /**
     * Reuses general fields for other data: sDisponible is stored as amount, and the String
     * interes goes to numInteres, not to the Double field interes, which stays null.
     */
    public CardMovement(final Double sDisponible,
            final String cuotas, final Double mCuota, final String interes) {
        this.amount = sDisponible;
        this.cuota = cuotas;
        this.montoCuota = mCuota;
        this.numInteres = interes;
    }

    @CheckForNull
    public String getCardId() {

        return cardId;
    }

    @CheckForNull
    public String getId() {

        return id;
    }

    @CheckForNull
    public Rts getRTS() {

        return rts;
    }

    @CheckForNull
    public String getFuc() {

        return fuc;
    }

    @CheckForNull
    public String getConcept() {

        return concept;
    }

    @CheckForNull
    public Date getOperationDate() {

        return operationDate;
    }

    /**
     * Unlike its neighbours it carries no annotation, yet it returns null unless the movement came
     * from a constructor taking numAutorization or autoriz.
     */
    public String getNumAutorization() {
        return numAutorization;
    }

    /**
     * Fecha valor RTS
     */
    @CheckForNull
    public Date getValueDate() {

        return valueDate;
    }

    @CheckForNull
    public String getExtractDate() {

        return extractDate;
    }

    @CheckForNull
    public String getCurrency() {

        return currency;
    }

    @CheckForNull
    public String getOriginalCurrency() {

        return originalCurrency;
    }

    @CheckForNull
    public Double getAmount() {

        return amount;
    }

    @CheckForNull
    public Double getOriginalAmount() {

        return originalAmount;
    }

    public boolean isPurchase() {

        return isPurchase;
    }

    public boolean isAuthorized() {

        return isAuthorized;
    }

    @CheckForNull
    public Card.ComplementaryCard getComplementaryCard() {

        return complementaryCard;
    }

    public boolean isDebit() {

        return isDebit;
    }

    public boolean isVirtualTPV() {

        return isVirtualTPV;
    }

    @CheckForNull
    public CustomizablePayment getCustomizablePayment() {

        return customizablePayment;
    }

    @CheckForNull
    public CustomizedPayment getCustomizedPayment() {

        return customizedPayment;
    }

    /**
     * Returns the flag passed to the full constructor; every other constructor leaves it false.
     */
    public boolean hasExtract() {

        return hasExtract;
    }

    /**
     * Returns the stored text unchanged; no parsing happens in this getter.
     */
    public String getExtractCardDate() {

        return extractCardDate;
    }

    public long getOriginalOrder() {

        return originalOrder;
    }

    /**
     * This is the only value set by the full constructor that can be reassigned after
     * construction.
     */
    public void setOriginalOrder(long originalOrder) {

        this.originalOrder = originalOrder;
    }

    public boolean hasNote() {

        // Requires both a Note object and a non-null id, so calling setNote with a Note whose
        // getId returns null still makes this return false.
        return note != null && note.getId() != null;
    }

    public Note getNote() {

        return note;
    }

    public void setNote(Note note) {

        this.note = note;
    }

    /**
     * Null until setAssociatedFiles is called; no constructor assigns it.
     */
    public AssociatedFileList getAssociatedFiles() {

        return associatedFiles;
    }

    public void setAssociatedFiles(AssociatedFileList associatedFiles) {

        this.associatedFiles = associatedFiles;
    }

    /**
     * Null until setFucPoi is called; no constructor assigns it.
     */
    public POI getFucPoi() {

        return fucPoi;
    }

    public void setFucPoi(POI fucPoi) {

        this.fucPoi = fucPoi;
    }

    public Boolean isValidFucPoi() {

        return validFucPoi;
    }

    public void setValidFucPoi(Boolean validFucPoi) {

        this.validFucPoi = validFucPoi;
    }

    public CardMovement getLciAdvance() {
        return lciAdvance;
    }
}
