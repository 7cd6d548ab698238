/*
 * Contract shared by the operations: the login requirement, credential setters, setup, result and
 * error state, and request details such as URL, path, method, headers, cookie and cache flags.
 */
package com.rensatec.buzz.io;

import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.HashMap;

public interface BaseOperation {
    boolean mustBeLoggedIn();
    void addAccessPasswordSecurity(String accessKey);
    void addTransactionPasswordSecurity(String operationKey);
    void addOtpSecurity(String otp);
    void clearError();
    void setup();
    Result getResult();
    String getNotificationToPost();
    boolean isCancelled();
    boolean hasError();
    boolean useCachedContentsOnFailure();
    XmlHttpClient.RequestInformation getRequest();
    int getMethod();
    boolean getClearCookies();
    HashMap<String, String> getHeaders();
    boolean isCacheable();
    String getUrl();
    String getPath();
    int getBbvaMethod();
}
