/*
 * Holds one bank account movement: amounts, dates, balances and descriptions, plus optional detail
 * objects that are attached after construction. Most core fields are fixed by one of six
 * constructors, and the detail objects are filled later through setters. Two static maps, filled
 * once when the class loads, turn string codes into the BankAccountMovementType and
 * BankAccountMovementFamily enums, and any code not in a map becomes UNKNOWN. A typical path is
 * code string, then bankAccountMovementTypeForTypeCode, then the constructor's typeCode, then
 * getTypeCode, then getIconResourceIdForTypeCode to pick a drawable.
 */
package com.rensatec.buzz.model;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.modules.location.operations.POI;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.CheckForNull;

public class BankAccountMovement {
    /**
     * Maps four-character, zero-padded type code strings to movement types. The mapping is
     * many-to-one, so it cannot be inverted: for example "0020" and "0106" both give DIVISAS, and
     * four different codes give OTROS. Keys must match exactly, so "17" is not the same key as
     * "0017".
     */
    private static HashMap<String, BankAccountMovementType> TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP = new HashMap<String, BankAccountMovementType>();
    /**
     * Created and filled in the second static block, so it is null until that block runs. Static
     * initializers run in textual order before any static method can be called, so the lookup
     * method always sees the filled map. No key leads to PROVINCIAL_TRANSFER or UNKNOWN.
     */
    private static HashMap<String, BankAccountMovementFamily> FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP;
    /**
     * No constructor assigns this field or any field through validFucPoi. They all start null and
     * are set only through their setters.
     */
    private AccountInternalTransferDetails accountInternalTransferDetails;
    private AccountTransferDetails accountTransferDetails;
    private AssociatedFileList associatedFiles;
    private CardOperationDetails cardOperationDetails;
    private CardTransferDetails cardTransferDetails;
    /**
     * Written directly by setFuc, and also copied from the card detail objects whenever
     * setCardOperationDetails or setCardTransferDetails gets a non-null argument.
     */
    private String fuc;
    private POI fucPoi;
    private AccountMovementProvincialDetail movementProvincialDetail;
    private Note note;
    private DirectDebit receipt;
    private String statementFormat;
    private String statementKey;
    private StockTransactionDetails stockTransactionDetails;
    /**
     * A boxed Boolean, so it has three states, and null means it was never set.
     */
    private Boolean validFucPoi;
    private String accountId;
    private String id;
    /**
     * The full constructor, and the three constructors that delegate to it, replace a null with
     * UNKNOWN. The constructors that take a movement number or an operation hour never assign this
     * field, so it stays null for objects they build.
     */
    private BankAccountMovementFamily familyCode;
    private BankAccountMovementType typeCode;
    private String typeDescription;
    private String conceptCode;
    private String conceptDescription;
    private String description;
    private Date operationDate;
    private Date valueDate;
    private String currency;
    private String originalCurrency;
    /**
     * Amounts and balances are boxed Doubles and may be null. Unboxing a null into a double throws
     * NullPointerException.
     */
    private Double amount;
    private Double originalAmount;
    private Double accountBalanceBeforeMovement;
    private Double accountBalanceAfterMovement;
    /**
     * False from the short constructor and the eleven-argument constructor. Taken from the caller
     * in the constructor that also receives status, and in the full constructor.
     */
    private boolean isRetained;
    private boolean hasDetail;
    private boolean hasExtract;
    private String extractCardDate;
    private String extractCardId;

    /**
     * Stays 0 when built by the five-argument short constructor or the movement-number
     * constructor. Otherwise it is stored exactly as passed.
     */
    private long originalOrder;

    /**
     * Set only by the constructor that takes a status, and by setStatus.
     */
    private String status;
    private String phoneBeneficiary;
    private String identificationBeneficiary;

    /**
     * These four fields are assigned only by the constructor that takes an operation hour and
     * center.
     */
    private String operationHour;
    private String operationCenter;
    private String checkNumber;
    private String observationDescription;

    /**
     * These three fields are assigned only by the movement-number constructor.
     */
    private String movementId;
    private String referenceNumber;
    private Double balanceAmount;


    static {
        // Fills the type map once, when the class is initialised. A later put with a key that
        // already exists would replace the earlier value, so each code here must stay unique.
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0011", BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_CARGOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0013", BankAccountMovementType.COMISIONES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0015", BankAccountMovementType.COMPRAS_CON_CUENTA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0017", BankAccountMovementType.PAGO_CON_TARJETA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0019", BankAccountMovementType.COMPRA_EN_DIVISA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0020", BankAccountMovementType.DIVISAS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0022", BankAccountMovementType.DISPOSICION_EFECTIVO_CAJERO_OFICINA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0024", BankAccountMovementType.EFECTIVO_MOVIL);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0026", BankAccountMovementType.IMPUESTOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0027", BankAccountMovementType.PAGO_DE_IMPUESTO_DOMICILIADO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0029", BankAccountMovementType.INTERESES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0031", BankAccountMovementType.NOMINA_O_PENSION);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0033", BankAccountMovementType.APORTACION_INICIAL_DE_DEPOSITOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0034", BankAccountMovementType.DEPOSITOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0036", BankAccountMovementType.APORTACION_A_FONDOS_DE_INVERSION);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0037", BankAccountMovementType.FONDOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0039", BankAccountMovementType.APORTACION_A_PLANES_DE_PENSIONES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0040", BankAccountMovementType.PLANES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0041", BankAccountMovementType.TRASPASO_A_PLANES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0043", BankAccountMovementType.AMORTIZACION_DE_PRESTAMO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0044", BankAccountMovementType.CUOTA_PRESTAMO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP
            .put("0045", BankAccountMovementType.OPERACIONES_DE_COMERCIO_EXTERIOR);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0046", BankAccountMovementType.PRESTAMOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0048", BankAccountMovementType.RECARGA_DE_MOVIL);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0050", BankAccountMovementType.COMPRA_DE_VALORES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0051", BankAccountMovementType.VALORES);
        // Reuses CHEQUES_PAGARES_EFECTOS_CARGOS, which "0011" also maps to.
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0053", BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_CARGOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0054", BankAccountMovementType.OTROS );
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0056", BankAccountMovementType.RECARGA_DE_TARJETAS_PREPAGO);


        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0058", BankAccountMovementType.PAGO_DE_RECIBO_DOMICILIADO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0059", BankAccountMovementType.PAGO_DE_RECIBO_NO_DOMICILIADO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0060", BankAccountMovementType.RECIBO_TARJETA_DE_CREDITO);


        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0062", BankAccountMovementType.REMESA_ENVIADA);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0064", BankAccountMovementType.TRANSFERENCIA_REALIZADA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0066", BankAccountMovementType.TRASPASO_A_TARJETA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0068", BankAccountMovementType.TRASPASO_A_CUENTA);
        // From here on, many enum values already reached by a 00xx code come back again. For
        // example, "0106" gives DIVISAS just as "0020" does, and "0109" repeats the type of
        // "0022".
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0101", BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_ABONO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0103", BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0104", BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0106", BankAccountMovementType.DIVISAS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0107", BankAccountMovementType.VENTA_DE_DIVISA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0109", BankAccountMovementType.DISPOSICION_EFECTIVO_CAJERO_OFICINA);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0110", BankAccountMovementType.INGRESO_EN_EFECTIVO);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0112", BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0114", BankAccountMovementType.INGRESO_POR_NOMINA_O_PENSION);

        // OTROS is reached from "0054", "0115", "0124" and "0140".
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0115", BankAccountMovementType.OTROS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0117", BankAccountMovementType.INGRESO_POR_CANCELACION_DE_IMPOSICION);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0118", BankAccountMovementType.INGRESO_POR_VENCIMIENTO_DE_DEPOSITO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0119", BankAccountMovementType.DEPOSITOS);


        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0121", BankAccountMovementType.APORTACION_A_FONDOS_DE_INVERSION);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0122", BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0123", BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0124", BankAccountMovementType.OTROS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0125", BankAccountMovementType.VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0127", BankAccountMovementType.INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0128", BankAccountMovementType.INGRESO_POR_PLAN_DE_PENSIONES_RENTA);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0129", BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0130", BankAccountMovementType.PLANES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0132", BankAccountMovementType.ABONO_CAPITAL_DE_PRESTAMO);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0133", BankAccountMovementType.OPERACIONES_DE_COMERCIO_EXTERIOR);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0134", BankAccountMovementType.PRESTAMOS);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0136", BankAccountMovementType.DIVIDENDOS_RECIBIDOS);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0137", BankAccountMovementType.VALORES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0138", BankAccountMovementType.VENTA_DE_VALORES);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0140", BankAccountMovementType.OTROS);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0142", BankAccountMovementType.DESCARGA_TARJETA_PREPAGO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0144", BankAccountMovementType.DEVOLUCION_DE_RECIBO);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0146", BankAccountMovementType.REMESA_RECIBIDA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0148", BankAccountMovementType.ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0149", BankAccountMovementType.TRANSFERENCIA_RECIBIDA);
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0152", BankAccountMovementType.TRASPASO_DESDE_TARJETA);

        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0154", BankAccountMovementType.TRASPASO_DESDE_CUENTA);
        // Repeats DESCARGA_TARJETA_PREPAGO, which "0142" already maps to.
        TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0156", BankAccountMovementType.DESCARGA_TARJETA_PREPAGO);
    }

    static {
        // The map is built here rather than at its declaration, so this assignment has to come
        // before the puts that follow.
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP = new HashMap<String, BankAccountMovementFamily>();
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
            .put("cardOperation", BankAccountMovementFamily.CARD_OPERATION);
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
            .put("directDebit", BankAccountMovementFamily.DIRECT_DEBIT);
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
            .put("accountInternalTransfer", BankAccountMovementFamily.INTERNAL_TRANSFER);
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
            .put("stockOperation", BankAccountMovementFamily.STOCK_OPERATION);
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
            .put("accountTransfer", BankAccountMovementFamily.ACCOUNT_TRANSFER);

        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
            .put("cardTransfer", BankAccountMovementFamily.CARD_TRANSFER);
        // OTHER is an explicit family for the key "other". It is different from UNKNOWN, which is
        // returned only when a lookup misses.
        FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("other", BankAccountMovementFamily.OTHER);
    }

    /**
     * Minimal constructor. It delegates to the full constructor with null family and type, which
     * become UNKNOWN. It also sets hasDetail false, no balances and originalOrder 0.
     */
    public BankAccountMovement(String typeDescription, String conceptDescription, Date operationDate,
                               String currency, Double amount) {
        // operationDate is passed twice, so valueDate ends up equal to operationDate.
        this(null, null, null, null, typeDescription, null, conceptDescription, null, operationDate,
            operationDate, currency, null, amount, null, null, null, false, false, false, null, null, 0);
    }

    /**
     * Delegates with hasDetail true and isRetained false. valueDate is again a copy of
     * operationDate, and the balance before the movement stays null.
     */
    public BankAccountMovement(String accountId, String id, BankAccountMovementFamily familyCode,
                               BankAccountMovementType typeCode, String typeDescription, String conceptDescription,
                               Date operationDate, String currency, Double amount, Double accountBalanceAfterMovement,
                               long originalOrder) {
        this(accountId, id, familyCode, typeCode, typeDescription, null, conceptDescription, null,
            operationDate, operationDate, currency, null, amount, null, null, accountBalanceAfterMovement,
            false, true, false, null, null, originalOrder);
    }

    /**
     * Same delegation as the eleven-argument constructor, but isRetained comes from the caller.
     * Afterwards it stores status and the two beneficiary strings exactly as given, with no
     * parsing.
     */
    public BankAccountMovement( String accountId, String id, BankAccountMovementFamily familyCode,
                                BankAccountMovementType typeCode, String typeDescription,
                                String conceptDescription, Date operationDate, String currency,
                                Double amount, Double accountBalanceAfterMovement, long originalOrder,
                                String status, String phoneJson, String identificationJson,
                                boolean isRetained ) {
        this(accountId, id, familyCode, typeCode, typeDescription, null, conceptDescription, null,
                operationDate, operationDate, currency, null, amount, null, null, accountBalanceAfterMovement,
                isRetained, true, false, null, null, originalOrder);
        // These assignments come after this(...) because Java requires the delegating call to be
        // the first statement of the constructor.
        this.status=status;
        this.phoneBeneficiary=phoneJson;
        this.identificationBeneficiary=identificationJson;

    }

    /**
     * Does not delegate, so only the five assigned fields get values. familyCode and typeCode stay
     * null, the booleans stay false, and originalOrder stays 0.
     */
    public BankAccountMovement(String movementNumber, Date operationDate, String referenceNumber,
                               String description, Double amount, Double balanceAmount){
        this.movementId = movementNumber;
        this.referenceNumber = referenceNumber;
        this.description = description;
        this.amount = amount;
        this.balanceAmount = balanceAmount;
    }
    /**
     * Full constructor, and the target of the three delegating constructors. Every other field is
     * copied as given, nulls included.
     */
    public BankAccountMovement(String accountId, String id, BankAccountMovementFamily familyCode,
                               BankAccountMovementType typeCode, String typeDescription, String conceptCode,
                               String conceptDescription, String description, Date operationDate, Date valueDate,
                               String currency, String originalCurrency, Double amount, Double originalAmount,
                               Double accountBalanceBeforeMovement, Double accountBalanceAfterMovement,
                               boolean isRetained, boolean hasDetail, boolean hasExtract, String extractCardDate, String extractCardId, long originalOrder) {

        this.accountId = accountId;
        this.id = id;
        // Defaulting here means getFamilyCode and getTypeCode never return null for objects built
        // through this constructor. For example, passing null for typeCode stores UNKNOWN, which
        // getIconResourceIdForTypeCode then maps to its fallback icon.
        this.familyCode = familyCode == null ? BankAccountMovementFamily.UNKNOWN : familyCode;
        this.typeCode = typeCode == null ? BankAccountMovementType.UNKNOWN : typeCode;
        this.typeDescription = typeDescription;
        this.conceptCode = conceptCode;
        this.conceptDescription = conceptDescription;
        this.description = description;
        this.operationDate = operationDate;
        this.valueDate = valueDate;
        this.currency = currency;
        this.originalCurrency = originalCurrency;
        this.amount = amount;
        this.originalAmount = originalAmount;
        this.accountBalanceBeforeMovement = accountBalanceBeforeMovement;
        this.accountBalanceAfterMovement = accountBalanceAfterMovement;
        this.isRetained = isRetained;
        this.hasDetail = hasDetail;
        this.hasExtract = hasExtract;
        this.extractCardDate = extractCardDate;
        this.extractCardId = extractCardId;
        this.originalOrder = originalOrder;
    }


    /**
     * Independent constructor, used for movements that carry an operation hour, operation center,
     * check number and observation. It leaves familyCode, typeCode, valueDate, the currencies
     * other than currency, and the before-balance at null, and all three booleans at false.
     */
    public BankAccountMovement(String accountId, String id,
                               String typeDescription, String conceptCode,
                               String conceptDescription, String description, Date operationDate,
                               String operationHour, String operationCenter,
                               String currency, Double amount, Double accountBalanceAfterMovement,
                               String checkNumber, String observationDescription, long originalOrder) {

        this.accountId = accountId;
        this.id = id;
        this.typeDescription = typeDescription;
        this.conceptCode = conceptCode;
        this.conceptDescription = conceptDescription;
        this.description = description;
        this.operationDate = operationDate;
        this.operationHour = operationHour;
        this.operationCenter = operationCenter;
        this.currency = currency;
        this.amount = amount;
        this.accountBalanceAfterMovement = accountBalanceAfterMovement;
        this.checkNumber = checkNumber;
        this.observationDescription = observationDescription;
        this.originalOrder = originalOrder;
    }

    @CheckForNull
    public String getAccountId() {
        return accountId;
    }

    @CheckForNull
    public String getId() {
        return id;
    }

    public BankAccountMovementFamily getFamilyCode() {
        return familyCode;
    }

    public BankAccountMovementType getTypeCode() {
        return typeCode;
    }

    /**
     * Returns the stored text after passing it through
     * Tools.formatPhoneNumberDetailsMovementAccount, not the raw field. Code that compares the
     * result with constructor input has to allow for that.
     */
    @CheckForNull
    public String getTypeDescription() {
        return Tools.formatPhoneNumberDetailsMovementAccount(typeDescription);
    }

    @CheckForNull
    public String getConceptCode() {
        return conceptCode;
    }

    /**
     * Passes through the same Tools helper as getTypeDescription, so the returned value comes from
     * that helper and not straight from the field.
     */
    @CheckForNull
    public String getConceptDescription() {
        return Tools.formatPhoneNumberDetailsMovementAccount(conceptDescription);
    }

    @CheckForNull
    public String getDescription() {
        return description;
    }

    @CheckForNull
    public Date getOperationDate() {
        return operationDate;
    }

    /**
     * Equal to operationDate for the three delegating constructors. Null for the two independent
     * constructors.
     */
    @CheckForNull
    public Date getValueDate() {
        return valueDate;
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

    @CheckForNull
    public Double getAccountBalanceBeforeMovement() {
        // Only the full constructor can set this. Every delegating constructor passes null.
        return accountBalanceBeforeMovement;
    }

    @CheckForNull
    public Double getAccountBalanceAfterMovement() {
        return accountBalanceAfterMovement;
    }

    public boolean isRetained() {
        return isRetained;
    }

    /**
     * True for the two eleven-plus-argument delegating constructors, false for the short one and
     * for both independent constructors, and caller-chosen in the full constructor.
     */
    public boolean hasDetail() {
        return hasDetail;
    }

    public boolean hasExtract() {
        return hasExtract;
    }

    /**
     * Held as a String, not a Date, and set only through the full constructor. The same holds for
     * extractCardId.
     */
    public String getExtractCardDate() {
        return extractCardDate;
    }

    public String getExtractCardId() {
        return extractCardId;
    }

    public long getOriginalOrder() {
        return originalOrder;
    }

    @CheckForNull
    public DirectDebit getReceipt() {
        return receipt;
    }

    public void setReceipt(DirectDebit receipt) {
        this.receipt = receipt;
    }

    @CheckForNull
    public CardOperationDetails getCardOperationDetails() {
        return cardOperationDetails;
    }

    /**
     * Storing a non-null details object also overwrites fuc with details.getFuc(). Passing null
     * clears the details but leaves fuc unchanged.
     */
    public void setCardOperationDetails(CardOperationDetails cardOperationDetails) {
        this.cardOperationDetails = cardOperationDetails;
        if (cardOperationDetails != null) {
            setFuc(cardOperationDetails.getFuc());
        }
    }

    @CheckForNull
    public CardTransferDetails getCardTransferDetails() {
        return cardTransferDetails;
    }

    /**
     * Also overwrites fuc, so whichever card setter runs last decides it. For example,
     * setCardOperationDetails with fuc "A" followed by setCardTransferDetails with fuc "B" leaves
     * getFuc() returning "B".
     */
    public void setCardTransferDetails(CardTransferDetails cardTransferDetails) {
        this.cardTransferDetails = cardTransferDetails;
        if (cardTransferDetails != null) {
            setFuc(cardTransferDetails.getFuc());
        }
    }

    @CheckForNull
    public AccountInternalTransferDetails getAccountInternalTransferDetails() {
        return accountInternalTransferDetails;
    }

    public void setAccountInternalTransferDetails(AccountInternalTransferDetails accountInternalTransferDetails) {
        this.accountInternalTransferDetails = accountInternalTransferDetails;
    }

    /**
     * Returns the value stored by setAccountTransferDetails.
     */
    @CheckForNull
    public AccountTransferDetails getAccountTransferferDetails() {
        return accountTransferDetails;
    }

    public void setAccountTransferDetails(AccountTransferDetails accountTransferDetails) {
        this.accountTransferDetails = accountTransferDetails;
    }

    public AccountMovementProvincialDetail getMovementProvincialDetail() {
        return movementProvincialDetail;
    }

    public void setMovementProvincialDetail(AccountMovementProvincialDetail movementProvincialDetail) {
        this.movementProvincialDetail = movementProvincialDetail;
    }

    @CheckForNull
    public StockTransactionDetails getStockTransactionDetails() {
        return stockTransactionDetails;
    }

    public void setStockTransactionDetails(StockTransactionDetails stockTransactionDetails) {
        this.stockTransactionDetails = stockTransactionDetails;
    }

    /**
     * A note that is present but whose getId() is null counts as no note here, even though getNote
     * still returns it.
     */
    public boolean hasNote() {
        return note != null && note.getId() != null;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public AssociatedFileList getAssociatedFiles() {
        return associatedFiles;
    }

    public void setAssociatedFiles(AssociatedFileList associatedFiles) {
        this.associatedFiles = associatedFiles;
    }

    /**
     * Sets key and format together, so each call replaces both. Passing null for one clears that
     * one.
     */
    public void setStatement(String key, String format) {
        this.statementKey = key;
        this.statementFormat = format;
    }

    @CheckForNull
    public String getStatementKey() {
        return statementKey;
    }

    @CheckForNull
    public String getStatementFormat() {
        return statementFormat;
    }

    @CheckForNull
    public String getFuc() {
        return fuc;
    }

    /**
     * A later call to a card detail setter with non-null details replaces the value set here.
     */
    public void setFuc(String fuc) {
        this.fuc = fuc;
    }

    public POI getFucPoi() {
        return fucPoi;
    }

    public void setFucPoi(POI fucPoi) {
        this.fucPoi = fucPoi;
    }

    /**
     * Returns the boxed value, so it is null until setValidFucPoi is called. Using it directly in
     * a boolean condition then throws NullPointerException.
     */
    public Boolean isValidFucPoi() {
        return validFucPoi;
    }

    public void setValidFucPoi(Boolean validFucPoi) {
        this.validFucPoi = validFucPoi;
    }

    /**
     * Looks the code up in the type map and falls back to UNKNOWN on a miss, so it never returns
     * null. "0017" gives PAGO_CON_TARJETA, while "17", an unlisted code, or null all give UNKNOWN,
     * because the map has no null key.
     */
    public static BankAccountMovementType bankAccountMovementTypeForTypeCode(String typeCode) {
        BankAccountMovementType result = TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.get(typeCode);
        if (result == null) {
            result = BankAccountMovementType.UNKNOWN;
        }
        return result;
    }

    /**
     * Case-sensitive lookup with the same UNKNOWN fallback. "cardOperation" gives CARD_OPERATION,
     * but "CardOperation" or null gives UNKNOWN.
     */
    public static BankAccountMovementFamily bankAccountMovementFamilyForFamilyCode(
            String familyCode) {
        BankAccountMovementFamily result = FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP
                .get(familyCode);
        if (result == null) {
            result = BankAccountMovementFamily.UNKNOWN;
        }
        return result;
    }

    /**
     * UNKNOWN is the fallback for failed lookups and null constructor input. PROVINCIAL_TRANSFER
     * has no code in the family map, so it can only come from a caller that passes it to a
     * constructor.
     */
    public enum BankAccountMovementFamily {
        UNKNOWN,
        OTHER,
        CARD_OPERATION,
        DIRECT_DEBIT,
        INTERNAL_TRANSFER,
        STOCK_OPERATION,
        ACCOUNT_TRANSFER,
        CARD_TRANSFER,
        PROVINCIAL_TRANSFER
    }

    /**
     * UNKNOWN is the only constant that no type code maps to in the static map. It is produced by
     * failed lookups and by the full constructor's null defaulting.
     */
    public enum BankAccountMovementType {
        UNKNOWN,
        OTROS,
        CHEQUES_PAGARES_EFECTOS_CARGOS,
        COMISIONES,
        COMPRAS_CON_CUENTA,
        PAGO_CON_TARJETA,
        COMPRA_EN_DIVISA,
        DIVISAS,
        DISPOSICION_EFECTIVO_CAJERO_OFICINA,
        EFECTIVO_MOVIL,
        IMPUESTOS,
        PAGO_DE_IMPUESTO_DOMICILIADO,
        INTERESES,
        NOMINA_O_PENSION,
        APORTACION_INICIAL_DE_DEPOSITOS,
        DEPOSITOS,
        APORTACION_A_FONDOS_DE_INVERSION,
        FONDOS,
        APORTACION_A_PLANES_DE_PENSIONES,
        PLANES,
        TRASPASO_A_PLANES,
        AMORTIZACION_DE_PRESTAMO,
        CUOTA_PRESTAMO,
        OPERACIONES_DE_COMERCIO_EXTERIOR,
        PRESTAMOS,
        RECARGA_DE_MOVIL,
        COMPRA_DE_VALORES,

        VALORES,

        RECARGA_DE_TARJETAS_PREPAGO,

        PAGO_DE_RECIBO_DOMICILIADO,
        PAGO_DE_RECIBO_NO_DOMICILIADO,
        RECIBO_TARJETA_DE_CREDITO,

        REMESA_ENVIADA,

        TRANSFERENCIA_REALIZADA,
        TRASPASO_A_TARJETA,
        TRASPASO_A_CUENTA,


        CHEQUES_PAGARES_EFECTOS_ABONO,
        COMISIONES_GASTOS_E_INTERESES_RECIBIDOS,
        VENTA_DE_DIVISA,
        INGRESO_EN_EFECTIVO,
        INTERESES_BONIFICACIONES_RECIBIDOS,
        INGRESO_POR_NOMINA_O_PENSION,
        INGRESO_POR_CANCELACION_DE_IMPOSICION,
        INGRESO_POR_VENCIMIENTO_DE_DEPOSITO,
        VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION,
        INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL,
        INGRESO_POR_PLAN_DE_PENSIONES_RENTA,
        ABONO_CAPITAL_DE_PRESTAMO,
        DIVIDENDOS_RECIBIDOS,
        VENTA_DE_VALORES,
        DESCARGA_TARJETA_PREPAGO,
        DEVOLUCION_DE_RECIBO,
        REMESA_RECIBIDA,
        ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE,
        TRANSFERENCIA_RECIBIDA,
        TRASPASO_DESDE_TARJETA,
        TRASPASO_DESDE_CUENTA
    }

    /**
     * Maps a movement type to a drawable resource id by switching over the enum. A null type skips
     * the switch, and UNKNOWN falls into default, so both return the initial fallback drawable.
     * Many types share a drawable, so the result cannot identify the type.
     */
    public static int getIconResourceIdForTypeCode(BankAccountMovementType type) {
        // Starting value and fallback. It stays in place for null input and for any constant
        // without its own case.
        int resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
        if (type != null) {
            switch (type) {
                // OTROS is set to the same drawable as the fallback, so explicit OTROS, UNKNOWN
                // and null all look alike.
                case OTROS:
                    resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                case CHEQUES_PAGARES_EFECTOS_CARGOS:
                    resourceId = R.drawable.icn_t_iconlib_b12_b1_xl;
                    break;
                case COMISIONES:
                    resourceId = R.drawable.icn_t_iconlib_k07_b1_xl;
                    break;
                case COMPRAS_CON_CUENTA:
                    resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                case PAGO_CON_TARJETA:
                    resourceId = R.drawable.icn_t_iconlib_b09_b1_xl;
                    break;
                case COMPRA_EN_DIVISA:
                    resourceId = R.drawable.icn_t_iconlib_c04_b1_xl;
                    break;
                // COMPRA_EN_DIVISA, DIVISAS and VENTA_DE_DIVISA all share one drawable. So code
                // "0106", which gives DIVISAS, and code "0107", which gives VENTA_DE_DIVISA, end
                // up with the same icon.
                case DIVISAS:
                    resourceId = R.drawable.icn_t_iconlib_c04_b1_xl;
                    break;
                case DISPOSICION_EFECTIVO_CAJERO_OFICINA:
                    resourceId = R.drawable.icn_t_iconlib_t02_b1_xl;
                    break;
                case EFECTIVO_MOVIL:
                    resourceId = R.drawable.icn_t_iconlib_c12_b1_xl;
                    break;
                case IMPUESTOS:
                    resourceId = R.drawable.icn_t_iconlib_c07_b1_xl;
                    break;
                case PAGO_DE_IMPUESTO_DOMICILIADO:
                    resourceId = R.drawable.icn_t_iconlib_l05_b1_xl;
                    break;
                case INTERESES:
                    resourceId = R.drawable.icn_t_iconlib_k07_b1_xl;
                    break;
                case NOMINA_O_PENSION:
                    resourceId = R.drawable.icn_t_iconlib_l04_b1_xl;
                    break;
                case APORTACION_INICIAL_DE_DEPOSITOS:
                    resourceId = R.drawable.icn_t_iconlib_b06_b1_xl;
                    break;
                case DEPOSITOS:
                    resourceId = R.drawable.icn_t_iconlib_b06_b1_xl;
                    break;
                case APORTACION_A_FONDOS_DE_INVERSION:
                    resourceId = R.drawable.icn_t_iconlib_b05_b1_xl;
                    break;
                case FONDOS:
                    resourceId = R.drawable.icn_t_iconlib_b05_b1_xl;
                    break;
                case APORTACION_A_PLANES_DE_PENSIONES:
                    resourceId = R.drawable.icn_t_iconlib_pp_b1_xl;
                    break;
                // Five pension-plan-related types use this same drawable, including the two
                // INGRESO_POR_PLAN_DE_PENSIONES types further down.
                case PLANES:
                    resourceId = R.drawable.icn_t_iconlib_pp_b1_xl;
                    break;
                case TRASPASO_A_PLANES:
                    resourceId = R.drawable.icn_t_iconlib_pp_b1_xl;
                    break;
                case AMORTIZACION_DE_PRESTAMO:
                    resourceId = R.drawable.icn_t_iconlib_b16_b1_xl;
                    break;
                case CUOTA_PRESTAMO:
                    resourceId = R.drawable.icn_t_iconlib_b16_b1_xl;
                    break;
                case OPERACIONES_DE_COMERCIO_EXTERIOR:
                    resourceId = R.drawable.icn_t_iconlib_a12_b1_xl;
                    break;
                case PRESTAMOS:
                    resourceId = R.drawable.icn_t_iconlib_b16_b1_xl;
                    break;
                case RECARGA_DE_MOVIL:
                    resourceId = R.drawable.icn_t_iconlib_c17_b1_xl;
                    break;
                case COMPRA_DE_VALORES:
                    resourceId = R.drawable.icn_t_iconlib_c20_b1_xl;
                    break;
                case VALORES:
                    resourceId = R.drawable.icn_t_iconlib_b04_b1_xl;
                    break;
                case RECARGA_DE_TARJETAS_PREPAGO:
                    resourceId = R.drawable.icn_t_iconlib_b09_b1_xl;
                    break;
                case PAGO_DE_RECIBO_DOMICILIADO:
                    resourceId = R.drawable.icn_t_iconlib_l05_b1_xl;
                    break;
                case PAGO_DE_RECIBO_NO_DOMICILIADO:
                    resourceId = R.drawable.icn_t_iconlib_l05_b1_xl;
                    break;
                case RECIBO_TARJETA_DE_CREDITO:
                    resourceId = R.drawable.icn_t_iconlib_l05_b1_xl;
                    break;
                case REMESA_ENVIADA:
                    resourceId = R.drawable.icn_t_iconlib_b12_b1_xl;
                    break;
                case TRANSFERENCIA_REALIZADA:
                    resourceId = R.drawable.icn_t_iconlib_j03_b1_xl;
                    break;
                case TRASPASO_A_TARJETA:
                    resourceId = R.drawable.icn_t_iconlib_b09_b1_xl;
                    break;
                case TRASPASO_A_CUENTA:
                    resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                case CHEQUES_PAGARES_EFECTOS_ABONO:
                    resourceId = R.drawable.icn_t_iconlib_b12_b1_xl;
                    break;
                case COMISIONES_GASTOS_E_INTERESES_RECIBIDOS:
                    resourceId = R.drawable.icn_t_iconlib_k07_b1_xl;
                    break;
                case VENTA_DE_DIVISA:
                    resourceId = R.drawable.icn_t_iconlib_c04_b1_xl;
                    break;
                case INGRESO_EN_EFECTIVO:
                    resourceId = R.drawable.icn_t_iconlib_b10_b1_xl;
                    break;
                case INTERESES_BONIFICACIONES_RECIBIDOS:
                    resourceId = R.drawable.icn_t_iconlib_k07_b1_xl;
                    break;
                case INGRESO_POR_NOMINA_O_PENSION:
                    resourceId = R.drawable.icn_t_iconlib_l04_b1_xl;
                    break;
                case INGRESO_POR_CANCELACION_DE_IMPOSICION:
                    resourceId = R.drawable.icn_t_iconlib_b06_b1_xl;
                    break;
                case INGRESO_POR_VENCIMIENTO_DE_DEPOSITO:
                    resourceId = R.drawable.icn_t_iconlib_b06_b1_xl;
                    break;
                case VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION:
                    resourceId = R.drawable.icn_t_iconlib_b05_b1_xl;
                    break;
                case INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL:
                    resourceId = R.drawable.icn_t_iconlib_pp_b1_xl;
                    break;
                case INGRESO_POR_PLAN_DE_PENSIONES_RENTA:
                    resourceId = R.drawable.icn_t_iconlib_pp_b1_xl;
                    break;
                case ABONO_CAPITAL_DE_PRESTAMO:
                    resourceId = R.drawable.icn_t_iconlib_b16_b1_xl;
                    break;
                case DIVIDENDOS_RECIBIDOS:
                    resourceId = R.drawable.icn_t_iconlib_b04_b1_xl;
                    break;
                case VENTA_DE_VALORES:
                    resourceId = R.drawable.icn_t_iconlib_c19_b1_xl;
                    break;
                case DESCARGA_TARJETA_PREPAGO:
                    resourceId = R.drawable.icn_t_iconlib_b09_b1_xl;
                    break;
                case DEVOLUCION_DE_RECIBO:
                    resourceId = R.drawable.icn_t_iconlib_l05_b1_xl;
                    break;
                case REMESA_RECIBIDA:
                    resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                case ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE:
                    resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                case TRANSFERENCIA_RECIBIDA:
                    resourceId = R.drawable.icn_t_iconlib_j03_b1_xl;
                    break;
                case TRASPASO_DESDE_TARJETA:
                    resourceId = R.drawable.icn_t_iconlib_b10_b1_xl;
                    break;
                case TRASPASO_DESDE_CUENTA:
                    resourceId = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                // Reached by UNKNOWN and by any constant added to the enum without a matching
                // case, and leaves resourceId at its fallback.
                default:
                    break;
            }
        }
        return resourceId;
    }

    /**
     * Null unless the status constructor or setStatus provided a value.
     */
    public String getStatus() {
        return status;
    }
    public void setStatus(String status){
        this.status = status;
    }
    /**
     * Returns the raw phoneJson string given to the status constructor, unparsed. It is null for
     * every other constructor.
     */
    public String getPhoneBeneficiary(){
        return phoneBeneficiary;
    }
    /**
     * Returns the raw identificationJson string from the status constructor, unparsed. It is null
     * for every other constructor.
     */
    public String getIdentificationBeneficiary(){
        return identificationBeneficiary;
    }
}
