/*
 * Models one card product of the app by extending Product with the card's PAN, type and family,
 * balances, status codes, transaction capabilities and an optional expiry notice, along with the
 * nested value classes and enums that describe it. Data comes in through constructors and setters,
 * and through setMovements, appendMovements and setLimits, which take operation results and wrap
 * their lists. Details and limits each carry a dirty flag that callers raise to request a reload,
 * and setDetails lowers the details flag again. Static lookup tables and string parsers are filled
 * once when the class initialises and turn service codes into enum values, with UNKNOWN as the
 * fallback.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.CheckForNull;

public class Lci extends Product {

    public static final String LOCATION = "/Lci";
    /**
     * Maps service type codes to CardType. This map is created by its own initialiser, which runs
     * before the static block below fills it; the other two maps are created inside that block.
     * Lookups are exact and case-sensitive, so a code with different padding or letter case finds
     * nothing.
     */
    private static HashMap<String, CardType> TYPE_CODE_TO_CARD_TYPE_MAP = new HashMap();
    private static HashMap<String, CardFamily> FAMILY_CODE_TO_CARD_FAMILY_MAP;
    /**
     * Maps activation code strings such as "B-V" to CardActivationStatusCode values and is filled
     * in the static block.
     */
    private static HashMap<String, CardActivationStatusCode> CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP;

    private String formattedPAN;
    private CardType typeCode;
    private String typeDescription;
    private CardFamily familyCode;
    private String currency;
    private Double availableBalance;
    private Double disposedBalance;
    private Double lastbilling;
    private boolean ProvitextoEnrollment;
    private CardTransactionsCapabilities transferCapabilities;
    private CardDetails details;
    /**
     * Set by setDetailsDirty to ask for the details to be fetched again, and cleared whenever
     * setDetails stores new details; it starts false.
     */
    private boolean detailsDirty;
    private ArrayList<CoverParameterLci> coverParameters;
    /**
     * Starts false and becomes true through setCardLimitsDirty. Neither setCardLimits nor
     * setLimits resets it, so once raised it stays true for this instance.
     */
    private boolean cardLimitsDirty;
    private String coverUrl;
    private CardActivationStatusCode activationStatusCode;
    private String activationStatusDescription;
    private CardStatusCode statusCode;
    private String statusDescription;
    private String cvv;
    /**
     * Public fields, so callers can write them directly as well as through the setters below.
     */
    public String nombreCuota;
    public String claveValor;
    /**
     * Separate from listCuotas: getLisCuota returns this field, which has no setter, while
     * getListCuotas and setListCuotas work on listCuotas.
     */
    public List<String> lisCuota;
    private List<String> listCuotas;

    private CardMovementList movements;
    private ProvincialLimitList cardLimits;

    /**
     * Expiry notice data filled by setExpire. Until then diasPorVencer stays 0, indiceVenc stays
     * null and isExpire returns false.
     */
    private int diasPorVencer ;
    private  String indiceVenc ;
    private boolean expire = false;

    /**
     * Marks the card as carrying an expiry notice and stores its index and day count. Nothing in
     * this class sets expire back to false.
     */
    public void setExpire(String indice , String dias){
        expire = true;
        indiceVenc = indice ;
        // Null or empty dias gives 0; otherwise the text is parsed as a decimal int, so "15" gives
        // 15. A non-numeric value such as "15d" throws NumberFormatException after expire and
        // indiceVenc have already been set.
        diasPorVencer = TextUtils.isEmpty(dias)?0:Integer.valueOf(dias);

    }

    public boolean isExpire(){
        return expire;
    }
    public String getIndiceVenc(){
        return indiceVenc;
    }

    public int getDiasPorVencer(){
        return diasPorVencer;
    }
    public String getNombreCuota() {
        return nombreCuota;
    }

    public void setNombreCuota(String nombreCuota) {
        this.nombreCuota = nombreCuota;
    }
    public String getClaveValor() {
        return claveValor;
    }

    public void setClaveValor(String claveValor) {
        this.claveValor = claveValor;
    }

    public List<String> getLisCuota() {
        return lisCuota;
    }

    /**
     * Builds a placeholder card known only by alias and PAN. The PAN serves as both productId and
     * formattedPAN, the name is null, and the delegated constructor turns the null type and family
     * into UNKNOWN.
     */
    public Lci(String alias, String pan) {
        this(ProductType.UNKNOWN, null, null, null, pan, null, alias, pan, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Builds an own-product entry that carries only an installment name and key, with "lci" as
     * both family codes. Because the key goes through String.valueOf(Object), a null claveValor is
     * stored as the four-letter text "null" rather than null.
     */
    public Lci(String nombreCuota , String claveValor, boolean parecer ) {
        super( ProductType.OWN_PRODUCT, "lci", "lci", null, null, null, null, false);
        this.nombreCuota = nombreCuota ;
        this.claveValor = String.valueOf(claveValor);
    }

    /**
     * Builds an own-product card from list data. The alias is passed as both name and alias, and
     * formattedPAN as both productId and PAN. Besides these, only the capabilities and status code
     * are kept, and type and family default to UNKNOWN.
     */
    public Lci(String alias, String formattedPAN, CardStatusCode statusCode, CardTransactionsCapabilities cardTransactions) {
        this(ProductType.OWN_PRODUCT, "lci", "lci", null, formattedPAN, alias, alias,
                formattedPAN, null, null, null, null,
                null, null, null, null, cardTransactions,
                null, null, statusCode, null);
    }

    /**
     * Builds an empty card: every Product value is null and the type is UNKNOWN. Unlike the
     * constructors that default them, this one leaves typeCode and familyCode null.
     */
    public Lci() {
        super( ProductType.UNKNOWN, null, null, null,null, null, null, false);
    }

    /**
     * Builds a card that carries a CVV. The PAN becomes both productId and formattedPAN, the alias
     * is passed as both name and alias, and typeCode and familyCode stay null.
     */
    public Lci(String alias, String pan, String cvv) {
        super( ProductType.UNKNOWN, null, null, null, pan, alias, alias, false);
        this.alias = alias;
        this.formattedPAN = pan;
        this.cvv = cvv;
    }


    /**
     * Builds a card from catalogue codes. productId doubles as formattedPAN, name and alias are
     * null, and a null type or family becomes UNKNOWN; balances, status and details are left
     * unset.
     */
    public Lci(ProductType productType, String productFamilyCode, String subproductFamilyCode,
               CardType typeCode, String subfamilyTypeCode, String productId,
               CardFamily familyCode, CardTransactionsCapabilities cardTransactions) {
        super(productType, productFamilyCode, subproductFamilyCode, subfamilyTypeCode, productId, null,
                null, false);

        this.formattedPAN = productId;
        this.typeCode = typeCode != null ? typeCode : CardType.UNKNOWN;
        this.familyCode = familyCode != null ? familyCode : CardFamily.UNKNOWN;
        this.transferCapabilities = cardTransactions;
    }


    /**
     * Full constructor that the shorter ones delegate to. It passes the identity values to
     * Product, replaces a null typeCode or familyCode with UNKNOWN, and stores everything else as
     * given, so statusCode and activationStatusCode can stay null.
     */
    public Lci(ProductType productType, String productFamilyCode, String subproductFamilyCode,
               String subfamilyTypeCode, String productId, String name,
               String alias, String formattedPAN, CardType typeCode,
               String typeDescription, CardFamily familyCode,
               String currency, Double availableBalance,
               Double disposedBalance, ArrayList<CoverParameterLci> coverParameters,
               String coverUrl, CardTransactionsCapabilities cardTransactions,
               CardActivationStatusCode activationStatusCode, String activationStatusDescription,
               CardStatusCode cardStatusCode, String cardStatusDescription) {

        super(productType, productFamilyCode, subproductFamilyCode, subfamilyTypeCode, productId, name,
                alias, false);

        this.formattedPAN = formattedPAN;
        this.typeCode = typeCode != null ? typeCode : CardType.UNKNOWN;
        this.typeDescription = typeDescription;
        this.familyCode = familyCode != null ? familyCode : CardFamily.UNKNOWN;
        this.currency = currency;
        this.lastbilling = lastbilling;
        this.availableBalance = availableBalance;
        this.disposedBalance = disposedBalance;
        this.coverParameters = coverParameters;
        this.coverUrl = coverUrl;
        this.transferCapabilities = cardTransactions;
        this.activationStatusCode = activationStatusCode;
        this.activationStatusDescription = activationStatusDescription;
        this.statusCode = cardStatusCode;
        this.statusDescription = cardStatusDescription;
    }


    /**
     * Devuelve el recurso del que hace uso esta clase.
     */
    @Override
    public String getLocation() {
        return LOCATION;
    }

    @CheckForNull
    public String getFormattedPAN() {
        return formattedPAN;
    }

    /**
     * Never null for cards built by the alias-and-PAN, list-data, catalogue or full constructors,
     * which default it to UNKNOWN. It is null after the no-argument, installment or CVV
     * constructors.
     */
    public CardType getTypeCode() {
        return typeCode;
    }

    public String getCvv() {
        return cvv;
    }

    public List<String> getListCuotas() {
        return listCuotas;
    }

    public void setListCuotas(List<String> listCuotas) {
        this.listCuotas = listCuotas;
    }

    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    /**
     * Follows the same null rule as getTypeCode.
     */
    public CardFamily getFamilyCode() {
        return familyCode;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getAvailableBalance() {
        return availableBalance;
    }

    @CheckForNull
    public Double getDisposedBalance() {
        return disposedBalance;
    }

    @CheckForNull
    public Double getLastBilling() {
        return lastbilling;
    }

    @CheckForNull
    public CardTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    /**
     * Null until setDetails is called.
     */
    @CheckForNull
    public CardDetails getDetails() {
        return details;
    }

    @CheckForNull
    public ArrayList<CoverParameterLci> getCoverParameters() {
        return coverParameters;
    }

    @CheckForNull
    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isProvitextoEnrollment() {
        return ProvitextoEnrollment;
    }

    public void setProvitextoEnrollment(boolean provitextoEnrollment) {
        ProvitextoEnrollment = provitextoEnrollment;
    }

    /**
     * Can be null even after the full constructor, which, unlike CardDetails, does not default the
     * status to UNKNOWN.
     */
    @CheckForNull
    public CardStatusCode getStatusCode() {
        return statusCode;
    }

    @CheckForNull
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Clase que contiene los detalles de una tarjeta.
     */
    public static class CardDetails extends Product.ProductDetails {

        /**
         * Holds only the commission list; every other value stays null or false, and
         * hasBasicInformation is false.
         */
        public CardDetails(ArrayList<Product.ProductCommissions> arrayList) {
            super(arrayList);
        }

        /**
         * True only when the full constructor received true; the other constructors leave it
         * false.
         */
        private boolean hasBasicInformation;
        private String alias;
        private String name;
        private String formattedPAN;
        private String contractUniqueIdentifier;
        private String productCode;
        private BankAccount.AssociatedBankAccount associatedAccount;
        private AssociatedCard associatedCard;
        private CardType typeCode;
        private String typeDescription;
        private CardFamily familyCode;
        private String description;
        private ArrayList<Holder> holders;
        private boolean corporate;
        private CardActivationStatusCode activationStatusCode;
        private String activationStatusDescription;
        private String expirationDate;
        private String currency;
        private Double currentBalance;
        private Double availableBalance;
        private Double disposedBalance;
        private Double unauthorizedAmount;
        private Double nextReceiptAmount;
        private Double pendingReceiptsAmount;
        private Double creditLimit;
        private Double atmLimit;
        private Double minPayment;
        private String paymentMethodCode;
        private String paymentMethodDescription;
        private String financingPlanCode;
        private String financingPlanDescription;
        private Double financingPlanAmount;
        private CardContactlessPaymentCapabilities contactlessPaymentCapabilities;
        private String image;
        private String address;
        private boolean hasPostalMail;
        private ArrayList<CoverParameterLci> coverParameters;
        private String coverUrl;
        private CardTransactionsCapabilities transferCapabilities;
        private CardStatusCode statusCode;
        private String statusDescription;
        private Double lastbilling;
        private Double financingPlanPercentage;
        private Double minPay;
        private Double fullPay;
        private String invoceDate;
        private String cancelattionDate;
        private String typeCard;
        private String id;
        private String monDebt;

        /**
         * Filled only by the three-string constructor. The cod* values and desProducto below are
         * filled only through their setters, never by a constructor.
         */
        private String desRespuesta1;
        private String desRespuesta2;
        private String desOcurrencia;
        private String desProducto;
        private String codAfiliacion;
        private String codProducto;
        private String codSelCta;
        private String codTipo;

        /**
         * Builds details from a billing summary. It stores the payment amounts, dates, card type
         * text, id and debt as given and passes the commission list to ProductDetails; typeCode,
         * familyCode and statusCode stay null here.
         */
        public CardDetails(Double minPay, Double fullPay, String invoceDate, String cancelattionDate, String typeCard, String id, String monDebt, ArrayList<Product.ProductCommissions> commissions) {
            super( commissions);
            this.minPay = minPay;
            this.fullPay = fullPay;
            this.invoceDate = invoceDate;
            this.cancelattionDate = cancelattionDate;
            this.typeCard = typeCard;
            this.id = id;
            this.monDebt = monDebt;
        }

        /**
         * Holds only three reply texts and passes null to ProductDetails as the commission list.
         */
        public CardDetails(String desRespuesta1, String desRespuesta2, String desOcurrencia) {
            super( null);
            this.desRespuesta1 = desRespuesta1;
            this.desRespuesta2 = desRespuesta2;
            this.desOcurrencia = desOcurrencia;
        }

        //***************** desRespuesta's **************************

        public String getDesRespuesta1() {
            return desRespuesta1;
        }
        public String getDesRespuesta2() {
            return desRespuesta2;
        }
        public String getDesOcurrencia() {
            return desOcurrencia;
        }

        public boolean hasBasicInformation() {
            return hasBasicInformation;
        }

        /**
         * Full details constructor. It replaces a null typeCode, familyCode or statusCode with
         * UNKNOWN, stores every other value as given, and records the caller's hasBasicInformation
         * flag. minPayment and lastbilling are not among its parameters, so getMinPayment and
         * getLastbilling return null for details built this way. The long positional list has many
         * parameters of the same type, so swapped arguments still compile.
         */
        public CardDetails(String alias, String name, String formattedPAN, String contractUniqueIdentifier,
                           String productCode, BankAccount.AssociatedBankAccount associatedAccount,
                           AssociatedCard associatedCard, CardType typeCode,
                           String typeDescription, CardFamily familyCode, String description,
                           ArrayList<Holder> holders, boolean corporate,
                           CardActivationStatusCode activationStatusCode, String activationStatusDescription,
                           String expirationDate, String currency, Double currentBalance,
                           Double availableBalance, Double disposedBalance, Double unauthorizedAmount,
                           Double nextReceiptAmount, Double pendingReceiptsAmount, Double creditLimit,
                           Double atmLimit,
                           String paymentMethodCode, String paymentMethodDescription,
                           String financingPlanCode, String financingPlanDescription, Double financingPlanAmount,
                           CardContactlessPaymentCapabilities contactlessPaymentCapabilities,
                           String image, String address, boolean hasPostalMail,
                           ArrayList<CoverParameterLci> coverParameters, String coverUrl,
                           CardTransactionsCapabilities transferCapabilities,
                           ArrayList<ProductCommissions> productCommissions,
                           Double financingPlanPercentage,
                           CardStatusCode statusCode,
                           String statusDescription,
                           boolean hasBasicInformation) {

            super(productCommissions);

            this.alias = alias;
            this.name = name;
            this.formattedPAN = formattedPAN;
            this.contractUniqueIdentifier = contractUniqueIdentifier;
            this.productCode = productCode;
            this.associatedAccount = associatedAccount;
            this.associatedCard = associatedCard;
            this.typeCode = typeCode != null ? typeCode : CardType.UNKNOWN;
            this.typeDescription = typeDescription;
            this.familyCode = familyCode != null ? familyCode : CardFamily.UNKNOWN;
            this.description = description;
            this.holders = holders;
            this.corporate = corporate;
            this.activationStatusCode = activationStatusCode;
            this.activationStatusDescription = activationStatusDescription;
            this.expirationDate = expirationDate;
            this.currency = currency;
            this.currentBalance = currentBalance;
            this.availableBalance = availableBalance;
            this.disposedBalance = disposedBalance;
            this.unauthorizedAmount = unauthorizedAmount;
            this.nextReceiptAmount = nextReceiptAmount;
            this.pendingReceiptsAmount = pendingReceiptsAmount;
            this.nextReceiptAmount = nextReceiptAmount;
            this.creditLimit = creditLimit;
            this.atmLimit = atmLimit;
            this.paymentMethodCode = paymentMethodCode;
            this.paymentMethodDescription = paymentMethodDescription;
            this.financingPlanCode = financingPlanCode;
            this.financingPlanDescription = financingPlanDescription;
            this.financingPlanAmount = financingPlanAmount;
            this.contactlessPaymentCapabilities = contactlessPaymentCapabilities;
            this.image = image;
            this.address = address;
            this.hasPostalMail = hasPostalMail;
            this.coverParameters = coverParameters;
            this.coverUrl = coverUrl;
            this.financingPlanPercentage = financingPlanPercentage;
            this.transferCapabilities = transferCapabilities;
            this.statusCode =statusCode !=null?statusCode:CardStatusCode.UNKNOWN;
            this.statusDescription = statusDescription;
            this.hasBasicInformation = hasBasicInformation;


        }

        /**
         * Builds summary details from a balance query, storing type, expiry, currency, balances,
         * last billing, credit limit and minimum payment. Values it does not take, such as
         * availableBalance and alias, stay null.
         */
        public CardDetails(CardType typeCode, String typeDescription, String expirationDate, String currency,
                           Double currentBalance, Double disposedBalance, Double lastBilling, Double creditLimit,
                           Double minPayment, CardStatusCode statusCode,
                           ArrayList<Product.ProductCommissions> commissions) {
            super(commissions);
            this.typeCode = typeCode != null ? typeCode : CardType.UNKNOWN;
            this.typeDescription = typeDescription;
            // There is no familyCode parameter here, so this reads the still-null field and always
            // stores UNKNOWN.
            familyCode = familyCode != null ? familyCode : CardFamily.UNKNOWN;
            this.expirationDate = expirationDate;
            this.currency = currency;
            this.currentBalance = currentBalance;
            this.disposedBalance = disposedBalance;
            this.minPayment = minPayment;
            this.lastbilling = lastBilling;
            this.creditLimit = creditLimit;
            this.statusCode = statusCode;
            // A null statusCode becomes UNKNOWN, replacing the value assigned on the line above.
            this.statusCode = statusCode != null ? statusCode : CardStatusCode.UNKNOWN;
        }

        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }

        @CheckForNull
        public AssociatedCard getAssociatedCard() {
            return associatedCard;
        }

        @CheckForNull
        public String getDescription() {
            return description;
        }

        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return holders;
        }

        public boolean getCorporate() {
            return corporate;
        }

        @CheckForNull
        public String getExpirationDate() {
            return expirationDate;
        }

        @CheckForNull
        public Double getCurrentBalance() {
            return currentBalance;
        }

        @CheckForNull
        public Double getUnauthorizedAmount() {
            return unauthorizedAmount;
        }

        @CheckForNull
        public Double getCreditLimit() {
            return creditLimit;
        }

        @CheckForNull
        public Double getMinPayment() {
            return minPayment;
        }

        @CheckForNull
        public Double getAtmLimit() {
            return atmLimit;
        }

        @CheckForNull
        public String getPaymentMethodCode() {
            return paymentMethodCode;
        }

        @CheckForNull
        public String getPaymentMethodDescription() {
            return paymentMethodDescription;
        }

        @CheckForNull
        public String getFinancingPlanCode() {
            return financingPlanCode;
        }

        @CheckForNull
        public Double getFinancingPlanAmount() {
            return financingPlanAmount;
        }

        @CheckForNull
        public CardContactlessPaymentCapabilities getContactlessPaymentCapabilities() {
            return contactlessPaymentCapabilities;
        }

        @CheckForNull
        public String getImage() {
            return image;
        }

        @CheckForNull
        public String getAddress() {
            return address;
        }

        /**
         * Returns minPay, which only the billing-summary constructor sets. getMinPayment returns
         * the separate minPayment field, which only the balance constructor sets.
         */
        @CheckForNull
        public Double getminPay() {
            return minPay;
        }

        public String getInvoceDate() {
            return invoceDate;
        }

        public String getCancelattionDate() {
            return cancelattionDate;
        }

        public String getTypeCard() {
            return typeCard;
        }

        public String getId() {
            return id;
        }

        public String getMonDebt() {
            return monDebt;
        }

        public String getCodAfiliacion() {
            return codAfiliacion;
        }

        public void setCodAfiliacion(String codAfiliacion) {
            this.codAfiliacion = codAfiliacion;
        }

        public String getCodProducto() {
            return codProducto;
        }

        public void setCodProducto(String codProducto) {
            this.codProducto = codProducto;
        }

        public String getCodSelCta() {
            return codSelCta;
        }

        public void setCodSelCta(String codSelCta) {
            this.codSelCta = codSelCta;
        }

        public String getCodTipo() {
            return codTipo;
        }

        public void setCodTipo(String codTipo) {
            this.codTipo = codTipo;
        }
        public String getDesProducto() {
            return desProducto;
        }

        public void setDesProducto(String desProducto) {
            this.desProducto = desProducto;
        }

        public boolean getHasPostalMail() {
            return hasPostalMail;
        }

        /**
         * Set only by the balance constructor; Lci.getLastBilling reads a different field.
         */
        @CheckForNull
        public Double getLastbilling() {
            return lastbilling;
        }

        @CheckForNull
        public Double getFinancingPlanPercentage() {
            return financingPlanPercentage;
        }

    }

    /**
     * Clase que contiene la capacidades de pago por contacto de la tarjeta.
     */
    public static class CardContactlessPaymentCapabilities {

        /**
         * A null sticker status becomes UNKNOWN; the NFC phone list is kept as given and can be
         * null.
         */
        public CardContactlessPaymentCapabilities(CardStickerStatusCode stickerStatusCode,
                                                  String stickerStatusDescription,
                                                  ArrayList<CardNFCPhone> nfcPhoneList) {

            this.stickerStatusCode = (stickerStatusCode != null) ? stickerStatusCode : CardStickerStatusCode.UNKNOWN;
            this.stickerStatusDescription = stickerStatusDescription;
            this.nfcPhoneList = nfcPhoneList;
        }

        /**
         * The sticker fields are protected and have no getters here, so other code reads them
         * directly; nfcPhoneList is private.
         */
        protected CardStickerStatusCode stickerStatusCode;
        protected String stickerStatusDescription;
        private ArrayList<CardNFCPhone> nfcPhoneList;
    }

    /**
     * Clase que contiene el estado de los valores de los parametros de cobertura de una tarjeta
     */
    public static class CoverParameterLci {

        /**
         * Holds one cover parameter as an id and value pair, both stored as given and possibly
         * null.
         */
        public CoverParameterLci(String id, String value) {
            this.id = id;
            this.value = value;
        }

        protected String id;
        protected String value;

        @CheckForNull
        public String getId() {
            return id;
        }

        @CheckForNull
        public String getValue() {
            return value;
        }
    }


    /**
     * Clase que contiene los límites de transferencia de una cuenta a otra
     */
    public static class TransferToAccountLimit {

        /**
         * Stores both bounds as given and nullable, without comparing one against the other.
         */
        public TransferToAccountLimit(Double minimumLimit, Double maximumLimit) {
            this.minimumLimit = minimumLimit;
            this.maximumLimit = maximumLimit;
        }

        protected Double minimumLimit;
        protected Double maximumLimit;

        @CheckForNull
        public Double getMinimumLimit() {
            return minimumLimit;
        }

        @CheckForNull
        public Double getMaximumLimit() {
            return maximumLimit;
        }
    }

    /**
     * Clase que contiene las capacidades transaccionales de la tarjeta.
     */
    public static class CardTransactionsCapabilities extends Product.ProductTransactionsCapabilities {

        /**
         * The first three flags go to ProductTransactionsCapabilities and the rest are stored
         * here. Some are renamed on the way: canConsultExtract becomes allowsExtractConsult,
         * canConsultCVV becomes allowsCvvConsult, canAssociate becomes allowsAssociation,
         * canDoPinChange becomes allowsOnlinePinChange and canPinAssign becomes pinAssign. Callers
         * must keep the exact order of all nineteen booleans, since any swap still compiles.
         */
        public CardTransactionsCapabilities(boolean canConsult, boolean canOperator, boolean canConsultDetails,
                                            boolean canConsultExtract, boolean canConsultCVV, boolean canAssociate,
                                            boolean canDoCardCharges, boolean canReceiveCardCharges,
                                            boolean canDoCardDischarges, boolean canReceiveCardDischarges,
                                            boolean canReceiveAccountToCardTransfers, boolean canDoCardToAccountTransfers,
                                            boolean canDoMobilePhoneRecharges, boolean canBeBlocked, boolean canBeActivated,
                                            boolean canDoPinChange, boolean canPinAssign, boolean canManageLimits, boolean canDoPayment) {
            super(canConsult, canOperator, canConsultDetails);

            this.allowsExtractConsult = canConsultExtract;
            this.allowsCvvConsult = canConsultCVV;
            this.allowsAssociation = canAssociate;
            this.canDoCardCharges = canDoCardCharges;
            this.canReceiveCardCharges = canReceiveCardCharges;
            this.canDoCardDischarges = canDoCardDischarges;
            this.canReceiveCardDischarges = canReceiveCardDischarges;
            this.canReceiveAccountToCardTransfers = canReceiveAccountToCardTransfers;
            this.canDoCardToAccountTransfers = canDoCardToAccountTransfers;
            this.canDoMobilePhoneRecharges = canDoMobilePhoneRecharges;
            this.canBeBlocked = canBeBlocked;
            this.canBeActivated = canBeActivated;
            this.allowsOnlinePinChange = canDoPinChange;
            this.pinAssign = canPinAssign;
            this.canManageLimits = canManageLimits;
            this.canDoPayment = canDoPayment;
        }

        private boolean allowsExtractConsult;
        private boolean allowsCvvConsult;
        private boolean allowsAssociation;
        private boolean canDoCardCharges;
        private boolean canReceiveCardCharges;
        private boolean canDoCardDischarges;
        private boolean canReceiveCardDischarges;
        private boolean canReceiveAccountToCardTransfers;
        private boolean canDoCardToAccountTransfers;
        private boolean canDoMobilePhoneRecharges;
        private boolean canBeBlocked;
        private boolean canBeActivated;
        private boolean allowsOnlinePinChange;
        private boolean pinAssign;
        private boolean canManageLimits;
        private boolean canDoPayment;

        /**
         * Accessor prefixes vary between is, get and allows; each one returns the flag exactly as
         * it was passed at construction.
         */
        public boolean isCanDoPayment() {
            return canDoPayment;
        }

        public boolean allowsExtractConsult() {
            return allowsExtractConsult;
        }

        public boolean allowsCvvConsult() {
            return allowsCvvConsult;
        }

        public boolean allowsAssociation() {
            return allowsAssociation;
        }

        public boolean getCanDoCardCharges() {
            return canDoCardCharges;
        }

        public boolean getCanReceiveCardCharges() {
            return canReceiveCardCharges;
        }

        public boolean getCanDoCardDischarges() {
            return canDoCardDischarges;
        }

        public boolean getCanReceiveCardDischarges() {
            return canReceiveCardDischarges;
        }

        public boolean getCanReceiveAccountToCardTransfers() {
            return canReceiveAccountToCardTransfers;
        }

        public boolean getCanDoCardToAccountTransfers() {
            return canDoCardToAccountTransfers;
        }

        public boolean getCanDoMobilePhoneRecharges() {
            return canDoMobilePhoneRecharges;
        }

        public boolean getCanBeBlocked() {
            return canBeBlocked;
        }

        public boolean getCanBeActivated() {
            return canBeActivated;
        }

        public boolean allowsOnlinePinChange() {
            return allowsOnlinePinChange;
        }

        public boolean getpinAssign() {
            return pinAssign;
        }

        public boolean getCanManageLimits() {
            return canManageLimits;
        }
    }

    /**
     * Clase usada para listar las tarjetas complementarias
     */
    public static class ComplementaryCard {

        /**
         * Stores the PAN and name as given; either can be null.
         */
        public ComplementaryCard(String formattedPAN, String name) {
            this.formattedPAN = formattedPAN;
            this.name = name;
        }

        private String formattedPAN;
        private String name;

        @CheckForNull
        public String getFormattedPAN() {
            return formattedPAN;
        }

        @CheckForNull
        public String getName() {
            return name;
        }
    }

    /**
     * Clase usada para listar las tarjetas asociadas a una cuenta
     */
    public static class AssociatedCard {

        /**
         * The contractUniqueIdentifier argument is stored in name, so getName returns that
         * identifier.
         */
        public AssociatedCard(String productId, String contractUniqueIdentifier, String alias,
                              String formattedPAN, String currency, Double availableBalance) {
            this.productId = productId;
            this.name = contractUniqueIdentifier;
            this.alias = alias;
            this.formattedPAN = formattedPAN;
            this.currency = currency;
            this.availableBalance = availableBalance;
        }

        protected String productId;
        protected String name;
        protected String alias;
        private String formattedPAN;
        private String currency;
        private Double availableBalance;

        @CheckForNull
        public String getProductId() {
            return productId;
        }

        @CheckForNull
        public String getName() {
            return name;
        }

        @CheckForNull
        public String getAlias() {
            return alias;
        }

        @CheckForNull
        public String getFormattedPAN() {
            return formattedPAN;
        }

        @CheckForNull
        public String getCurrency() {
            return currency;
        }

        @CheckForNull
        public Double getAvailableBalance() {
            return availableBalance;
        }
    }

    /**
     * Enumera los tipos de códigos de tarjetas.
     */
    public static enum CardType {
        /**
         * UNKNOWN is the fallback when a type code is missing from the lookup table; no code maps
         * to it directly.
         */
        UNKNOWN,
        CREDIT,
        DEBIT,
        RECHARGE,
        VIRTUAL,
        COMPLEMENTARY,
        REVOLVING,
        DIEZ,
        VIA_T,
        SENDO,
        CREDIT_OTHERS,
        GIFTS,
        RESTAURANT
    }

    /**
     * Card families resolved from lowercase service codes by cardFamilyForFamilyCode; UNKNOWN is
     * the fallback and has no key in the table.
     */
    public static enum CardFamily {
        UNKNOWN,
        OTHER,
        CREDIT,
        DEBIT,
        PREPAID,
        INACTIVE
    }

    /***
     * Establece un estado inicial a los objetos necesarios para crear el mapa correspondiente.
     */
    static {
        /***
         * Establece un estado inicial a los objetos necesarios para crear el elemento "CardType".
         */

        TYPE_CODE_TO_CARD_TYPE_MAP.put("00022", CardType.DEBIT);
        // Some codes differ only by a leading T yet map to other types, for example "00033" to
        // VIA_T but "T00033" to DEBIT, so the full code string must be passed unchanged.
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00023", CardType.RECHARGE);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00024", CardType.VIRTUAL);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00029", CardType.CREDIT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00030", CardType.COMPLEMENTARY);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00031", CardType.REVOLVING);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00032", CardType.DIEZ);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00033", CardType.VIA_T);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00063", CardType.SENDO);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00052", CardType.CREDIT_OTHERS);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00053", CardType.GIFTS);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00058", CardType.RESTAURANT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("T00033", CardType.DEBIT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("T00034", CardType.CREDIT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("T00047", CardType.RECHARGE);

        /***
         * Establece un estado inicial a los objetos necesarios para crear el elemento "CardFamily".
         */
        FAMILY_CODE_TO_CARD_FAMILY_MAP = new HashMap();

        // Keys are lowercase and HashMap lookups are case-sensitive, so "Credit" finds no entry
        // and resolves to UNKNOWN.
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("credit", CardFamily.CREDIT);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("debit", CardFamily.DEBIT);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("prepaid", CardFamily.PREPAID);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("other", CardFamily.OTHER);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("inactive", CardFamily.INACTIVE);

        /***
         * Establece un estado inicial a los objetos necesarios para crear el elemento "CardActivationStatusCode".
         */
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP = new HashMap<String, CardActivationStatusCode>();
        // Keys are the exact code strings, either "A" or "B-" followed by one letter; no key maps
        // to UNKNOWN.
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("A", CardActivationStatusCode.TARJETA_ACTIVADA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-K", CardActivationStatusCode.BLOQUEO_DE_TARJETAS_POR_EMISION_NORMAL_DE_UNA_TARJETA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-A", CardActivationStatusCode.BLOQUEO_DE_TARJETAS_POR_EMISION_MASIVA_DE_TARJETAS);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-D", CardActivationStatusCode.BLOQUEO_POR_TARJETA_CANCELADA_Y_DESTRUIDA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-T", CardActivationStatusCode.BLOQUEO_POR_TARJETA_CANCELADA_NO_DESTRUIDA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-V", CardActivationStatusCode.BLOQUEO_POR_ROBO);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-P", CardActivationStatusCode.BLOQUEO_POR_RETIRO_DE_TARJETA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-L", CardActivationStatusCode.BLOQUEO_POR_EXTRAVIO);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-M", CardActivationStatusCode.BLOQUEO_POR_MORA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-J", CardActivationStatusCode.BLOQUEO_POR_DUDAS_SOBRE_EL_TITULAR);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-F", CardActivationStatusCode.BLOQUEO_POR_FALSIFICACIÓN);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-C", CardActivationStatusCode.BLOQUEO_POR_IMPAGO);

    }

    /**
     * Card status values, parsed from single letters by statusCodeForString.
     */
    public static enum CardStatusCode {
        UNKNOWN("UNKNOWN"),
        ACTIVE("VIGENTE"),
        INACTIVE("INACTIVE"),
        LOCKED("BLOQUEADA");

        private String stringValue;

        CardStatusCode(String toString) {
            stringValue = toString;
        }

        /**
         * Returns the stored label rather than the constant name: LOCKED prints "BLOQUEADA" and
         * ACTIVE prints "VIGENTE", while name() still gives "LOCKED" and "ACTIVE".
         */
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Activation states that the activation code map points to; UNKNOWN has no code in that map.
     */
    public static enum CardActivationStatusCode {
        UNKNOWN,
        TARJETA_ACTIVADA,
        BLOQUEO_DE_TARJETAS_POR_EMISION_NORMAL_DE_UNA_TARJETA,
        BLOQUEO_DE_TARJETAS_POR_EMISION_MASIVA_DE_TARJETAS,
        BLOQUEO_DE_TARJETAS_POR_EMISIÓN_NORMAL_DE_UNA_TARJETA,
        BLOQUEO_POR_TARJETA_CANCELADA_Y_DESTRUIDA,
        BLOQUEO_POR_TARJETA_CANCELADA_NO_DESTRUIDA,
        BLOQUEO_POR_ROBO,
        BLOQUEO_POR_RETIRO_DE_TARJETA,
        BLOQUEO_POR_EXTRAVIO,
        BLOQUEO_POR_MORA,
        BLOQUEO_POR_DUDAS_SOBRE_EL_TITULAR,
        BLOQUEO_POR_FALSIFICACIÓN,
        BLOQUEO_POR_IMPAGO;
    }

    /**
     * Stores freshly loaded details and clears the dirty flag, so isDetailsDirty reports false
     * until setDetailsDirty is called again. Passing null also clears the flag.
     */
    public void setDetails(CardDetails cardDetails) {
        this.detailsDirty = false;
        this.details = cardDetails;
    }

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    /**
     * Indica que hay que realizar de nuevo las operaciones para obtener los detalles de la tarjeta.
     */
    public void setDetailsDirty() {
        this.detailsDirty = true;
    }

    /**
     * Null until movements are set or appended, and null again after setMovements receives null.
     */
    @CheckForNull
    public CardMovementList getMovements() {
        return movements;
    }

    /**
     * Adds a batch of movements from a retrieval operation. A null operation leaves everything
     * unchanged. Otherwise the list is created on first use, the operation's movements are
     * appended, and the operation is passed to setRelatedOperation on every call.
     */
    public void appendMovements(RetrieveCardMovementsJsonOperation cardMovementsListResponse) {

        if (cardMovementsListResponse != null) {

            if (movements == null) {
                movements = new CardMovementList();
            }

            movements.appendMovements(cardMovementsListResponse.getMovementList());
            movements.setRelatedOperation(cardMovementsListResponse);
        }
    }

    /**
     * Replaces the held list with the given one rather than merging, exactly like
     * setMovements(CardMovementList); passing null clears it.
     */
    public void appendMovements(CardMovementList movements) {
        this.movements = movements;
    }

    /**
     * Starts a fresh list from the operation's movements and drops any earlier ones; a null
     * operation clears the movements.
     */
    public void setMovements(RetrieveCardMovementsJsonOperation cardMovementsListResponse) {

        if (cardMovementsListResponse != null) {

            // The new list has to be stored in the field first, because the next two lines call
            // through the field.
            this.movements = new CardMovementList();
            movements.appendMovements(cardMovementsListResponse.getMovementList());
            movements.setRelatedOperation(cardMovementsListResponse);
        } else {
            this.movements = null;
        }
    }

    public void setMovements(CardMovementList movements) {
        this.movements = movements;
    }

    /**
     * Null until limits are set, and null again after setLimits receives a null operation.
     */
    @CheckForNull
    public ProvincialLimitList getCardLimits() {
        return cardLimits;
    }

    public void setCardLimits(ProvincialLimitList cardLimits) {
        this.cardLimits = cardLimits;
    }


    /**
     * Fusiona los límites de la operación con los ya existentes, añadiéndolos solo si aún no están.
     */
    public void setLimits(RetrieveCardLimitsXmlOperation operation) {

        // A null operation clears the limits.
        if (operation != null) {

            ProvincialLimitList cardLimitsResponse = operation.getCardLimitsList();

            // Existing non-empty limits are merged: the response is appended only when the held
            // list does not already contain it, and the related operation stays as it was. For
            // example, loading list A, then A again, then B leaves A with B appended once.
            if (this.cardLimits != null && this.cardLimits.getCount() > 0) {
                boolean mustAppendLimits = true;

                // Se comprueba si se deben añadir los nuevos límites
                if (this.cardLimits != null && cardLimits.containsLimits(cardLimitsResponse)) {
                    mustAppendLimits = false;
                }

                if (mustAppendLimits)
                    this.cardLimits.appendCardLimits(cardLimitsResponse);

            } else {
                // When there are no limits or the list is empty, a new list is built from the
                // response and tied to this operation, replacing any empty list held before.
                this.cardLimits = new ProvincialLimitList();
                this.cardLimits.appendCardLimits(cardLimitsResponse);
                this.cardLimits.setRelatedOperation(operation);
            }

        } else {
            this.cardLimits = null;
        }
    }

    public boolean isCardLimitsDirty() {
        return cardLimitsDirty;
    }

    /**
     * Marks the limits for reloading; see cardLimitsDirty for how long the flag stays set.
     */
    public void setCardLimitsDirty() {
        this.cardLimitsDirty = true;
    }

    /**
     * Resolves a service type code through the table above. An unlisted or null code gives UNKNOWN
     * rather than null, because HashMap.get returns null for missing keys. For example, "00029"
     * gives CREDIT and "00099" gives UNKNOWN.
     */
    public static CardType cardTypeForTypeCode(String typeCode) {

        CardType cardType = TYPE_CODE_TO_CARD_TYPE_MAP.get(typeCode);
        if (cardType == null) {
            cardType = CardType.UNKNOWN;
        }

        return cardType;
    }

    /**
     * Same lookup for family codes: "debit" gives DEBIT, while null, "DEBIT" or any other unlisted
     * text gives UNKNOWN.
     */
    public static CardFamily cardFamilyForFamilyCode(String familyCode) {

        CardFamily cardFamily = FAMILY_CODE_TO_CARD_FAMILY_MAP.get(familyCode);
        if (cardFamily == null) {
            cardFamily = CardFamily.UNKNOWN;
        }

        return cardFamily;
    }

    /**
     * Parses a one-letter status without regard to case: "a" or "A" gives ACTIVE, "I" gives
     * INACTIVE and "B" gives LOCKED. Null, empty or any other text gives UNKNOWN, because
     * equalsIgnoreCase returns false for null.
     */
    public static CardStatusCode statusCodeForString(String statusCode) {

        CardStatusCode cardStatusCode = CardStatusCode.UNKNOWN;

        if ("A".equalsIgnoreCase(statusCode)) {
            cardStatusCode = CardStatusCode.ACTIVE;
        }
        else if ("I".equalsIgnoreCase(statusCode)) {
            cardStatusCode = CardStatusCode.INACTIVE;
        }
        else if ("B".equalsIgnoreCase(statusCode)) {
            cardStatusCode = CardStatusCode.LOCKED;
        }

        return cardStatusCode;
    }

    /**
     * Clase que contiene el estado de las tarjetas NFC asociadas al teléfono.
     */
    public static class CardNFCPhone {

        /**
         * A null status becomes UNKNOWN, so getStatusCode never returns null; the MSISDN and
         * description are stored as given.
         */
        public CardNFCPhone(String msisdn, CardNFCPhoneStatusCode statusCode, String statusDescription) {
            this.msisdn = msisdn;
            this.statusCode = (statusCode != null) ? statusCode : CardNFCPhoneStatusCode.UNKNOWN;
            this.statusDescripcion = statusDescription;
        }


        protected String msisdn;
        protected CardNFCPhoneStatusCode statusCode;
        private String statusDescripcion;

        @CheckForNull
        public String geMSISDN() {
            return msisdn;
        }

        public CardNFCPhoneStatusCode getStatusCode() {
            return statusCode;
        }

        @CheckForNull
        public String getStatusDescripcion() {
            return statusDescripcion;
        }

        /**
         * Parses a one-letter NFC phone status, ignoring case, through a chain of comparisons. For
         * example, "w" gives WAITING_ACTIVATION and "T" gives WAITING_UNLOCKING, while null or any
         * unlisted letter gives UNKNOWN.
         */
        public static CardNFCPhoneStatusCode statusCodeForString(String statusCode) {

            CardNFCPhoneStatusCode cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.UNKNOWN;

            if ("A".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.ACTIVE;

            } else if ("W".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.WAITING_ACTIVATION;

            } else if ("P".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.PASSIVE;

            } else if ("C".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.CLOSED;

            } else if ("L".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.LOCKED;

            } else if ("Z".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.WAITING_LOCK;

            } else if ("X".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.BEING_PROCESSED;

            } else if ("T".equalsIgnoreCase(statusCode)) {
                cardNFCPhoneStatusCode = CardNFCPhoneStatusCode.WAITING_UNLOCKING;
            }

            return cardNFCPhoneStatusCode;
        }
    }

    /**
     * Sticker states for contactless payment; UNKNOWN is what the capabilities constructor stores
     * when given null.
     */
    public static enum CardStickerStatusCode {

        UNKNOWN,
        NOT_REQUESTED,
        REQUESTED,
        ISSUED;
    }

    public static enum CardNFCPhoneStatusCode {
        UNKNOWN,
        ACTIVE,
        WAITING_ACTIVATION,
        PASSIVE,
        CLOSED,
        LOCKED,
        WAITING_LOCK,
        BEING_PROCESSED,
        WAITING_UNLOCKING
    }

    /**
     * Running balance accumulator. total starts at 0.0 rather than null, so acum can add to it
     * straight away.
     */
    public static class CardBalance {

        private Double total = 0.0 ;

        /**
         * Starts at 0.0 and has only a getter in this class.
         */
        private Double totalAhorroInversion = 0.0 ;
        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }
        /**
         * Adds value to the running total: starting from 0.0, acum(10.5) then acum(4.5) leaves
         * 15.0. A null value throws NullPointerException when unboxed, and so does a total that
         * was set to null through setTotal.
         */
        public void acum(Double value) {
            setTotal( getTotal() + value);
        }


        public Double getTotalAhorroInversion() {
            return totalAhorroInversion;
        }
    }
}
