package com.rensatec.buzz.model.utils;

import android.content.Context;
import android.util.Base64;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.AccountInternalTransferDetails;
import com.rensatec.buzz.model.AccountMovementProvincialDetail;
import com.rensatec.buzz.model.AccountTransferDetails;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardOperationDetails;
import com.rensatec.buzz.model.CardTransferDetails;
import com.rensatec.buzz.model.DirectDebit;
import com.rensatec.buzz.model.StockTransactionDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BankAccountMovementUtils {


    /**
     * Attaches the details to every movement whose id equals accountInternalTransferId, not just
     * the first one. Movements with a null id are skipped. A null list does nothing, and a null id
     * matches nothing because String.equals(null) is false.
     */
    public static void setInternalTransferDetailsToMovement(ArrayList<BankAccountMovement> accountMovementList,
                                                            String accountInternalTransferId,
                                                            AccountInternalTransferDetails accountInternalTransferDetails) {

        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movementIdentifier = movement.getId();
                if (movementIdentifier == null) {
                    continue;
                }
                if (movementIdentifier.equals(accountInternalTransferId)) {
                    movement.setAccountInternalTransferDetails(accountInternalTransferDetails);
                }
            }
        }
    }

    /**
     * Uses the same matching rule: every movement with an equal, non-null id receives
     * movementDetail.
     */
    public static void setProvincialDetailsToMovements(ArrayList<BankAccountMovement> accountMovementList,
          String movementIdentifier, AccountMovementProvincialDetail movementDetail) {

        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movId = movement.getId();
                if (movId == null) {
                    continue;
                }
                if (movId.equals(movementIdentifier)) {
                    movement.setMovementProvincialDetail(movementDetail);
                }
            }
        }
    }

    /**
     * Uses the same rule for account transfers. All matching movements are updated, and null ids
     * are skipped.
     */
    public static void setAccountTransferDetailsToMovement(ArrayList<BankAccountMovement> accountMovementList,
                                                           String accountTransferId,
                                                           AccountTransferDetails accountTransferDetails) {

        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movementIdentifier = movement.getId();
                if (movementIdentifier == null) {
                    continue;
                }
                if (movementIdentifier.equals(accountTransferId)) {
                    movement.setAccountTransferDetails(accountTransferDetails);
                }
            }
        }
    }

    /**
     * Uses the same rule for card transfers. Every movement with an equal id gets the details.
     */
    public static void setCardTransferDetailsToMovement(ArrayList<BankAccountMovement> accountMovementList,
                                                        String cardTransferId,
                                                        CardTransferDetails cardTransferDetails) {

        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movementIdentifier = movement.getId();
                if (movementIdentifier == null) {
                    continue;
                }
                if (movementIdentifier.equals(cardTransferId)) {
                    movement.setCardTransferDetails(cardTransferDetails);
                }
            }
        }
    }

    /**
     * Uses the same rule for card operations. Every movement with an equal id gets the details.
     */
    public static void setCardOperationDetailsToMovement(ArrayList<BankAccountMovement> accountMovementList,
                                                         String cardOperationId,
                                                         CardOperationDetails cardOperationDetails) {

        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movementIdentifier = movement.getId();
                if (movementIdentifier == null) {
                    continue;
                }
                if (movementIdentifier.equals(cardOperationId)) {
                    movement.setCardOperationDetails(cardOperationDetails);
                }
            }
        }
    }

    /**
     * In case that we got details of the stock transactions we are going
     * to find the movement using the id passed as parameter
     *
     * @param accountMovementList       The list that contains the account movements
     * @param stockOperationId          Identification of the Stock Transaction
     * @param stockTransactionDetails   The details of the stock transactions.
     */
    public static void setStockOperationDetailsToMovement(ArrayList<BankAccountMovement> accountMovementList,
                                                          String stockOperationId,
                                                          StockTransactionDetails stockTransactionDetails) {

        // Updates every movement whose id equals stockOperationId, not only the first one.
        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movementIdentifier = movement.getId();
                if (movementIdentifier == null) {
                    continue;
                }
                if (movementIdentifier.equals(stockOperationId)) {
                    movement.setStockTransactionDetails(stockTransactionDetails);
                }
            }
        }
    }

    /**
     * Takes any List, not only an ArrayList. Every movement whose id equals receiptIdentifier gets
     * the receipt.
     */
    public static void setDirectDebitInMovement(final List<BankAccountMovement> accountMovementList,
                                                final String receiptIdentifier,
                                                final DirectDebit receipt) {
        if (accountMovementList != null) {
            for (BankAccountMovement movement : accountMovementList) {
                String movementIdentifier = movement.getId();
                if (movementIdentifier == null) {
                    continue;
                }
                if (movementIdentifier.equals(receiptIdentifier)) {
                    movement.setReceipt(receipt);
                }
            }
        }
    }

    /**
     * Unlike the other setters, this one also skips null elements and does nothing when
     * statementIdentifier is null. The matching id is stored as the statement id, together with
     * the file name.
     */
    public static void setDirectDebitStatementInfoInMovement(final List<BankAccountMovement> accountMovementList,
                                                             final String statementIdentifier, final String statementFileName ) {
        if (accountMovementList != null && statementIdentifier != null) {
            for (BankAccountMovement movement : accountMovementList) {
                if(movement != null){
                    String movementIdentifier = movement.getId();
                    if (movementIdentifier == null) {
                        continue;
                    }
                    if (statementIdentifier.equals(movementIdentifier)) {
                        movement.setStatement(statementIdentifier, statementFileName);
                    }
                }
            }
        }
    }
    /**
     * Stores the contents of a direct debit statement into the cache.
     *
     * Since the response only comes with base64 content,
     * this method allows us to decode said content and store it in the Session's cache.
     *
     * This cache is an LRU one so it is advised to always check if the item is cached
     * before performing the corresponding requests to the back-end to obtain
     * the statement.
     *
     * @param context
     *      The Context passed on to the Session's cache
     * @param session
     *      The Session which services we have to use
     * @param documentId
     *      The id of the document we are loading in this section
     * @param statementContents
     *      The contents of the statement, in Base64
     *
     */
    public static void storeStatementContents(final Context context,
                                              final Session session,
                                              final String documentId,
                                              final String statementContents) {
        // Sanitize
        final String sanitizedStatementContents = Tools.sanitizeBase64String(statementContents);
        // Decode
        final byte[] decodedResponse = Base64.decode(sanitizedStatementContents, Base64.DEFAULT);
        // Finally, cache the statement
        session.cacheImageContent(context, documentId, decodedResponse, true, false);
    }

    /**
     * Stores the contents of a direct debit statement as a file, instead of in the cache.
     *
     * Since the response only comes with base64 content,
     * this method allows us to decode said content and store it
     * as a temporary file.
     *
     * @param context
     *      The Context that may be used to create file, if needed
     * @param statementContents
     *      The contents of the statement, in Base64
     * @param documentId
     *      The id of the document we are saving
     * @param directory
     *      Passed on to the temporary file creation
     *
     * @return
     *      The created File
     */
    public static File storeStatementToFile(final Context context,
                                            final String statementContents,
                                            final String documentId,
                                            final String directory) {
        // Get the string and sanitize
        final String sanitizedStatementContents = Tools.sanitizeBase64String(statementContents);
        // Decode
        final byte[] decodedResponse = Base64.decode(sanitizedStatementContents, Base64.DEFAULT);
        // Save the statement and return the created file
        return Tools.saveTemporaryFile(context, decodedResponse, documentId, directory);
    }

    /**
     * Reads back the bytes that storeStatementContents cached under the same documentId. Returns
     * null when context, session or documentId is null, or when the entry is not in the LRU cache,
     * for example after eviction. Callers must then fetch the statement again.
     */
    public static byte[] loadStatementContents(final Context context, final Session session, final String documentId) {
        byte[] result = null;
        if (context != null && session != null && documentId!= null) {
            final SimpleByteArrayLruCache.CachedContent cachedImage = session.getCachedImageContent(context, documentId);
            if (cachedImage != null) {
                result = cachedImage.value;
            }
        }
        return result;
    }
}
