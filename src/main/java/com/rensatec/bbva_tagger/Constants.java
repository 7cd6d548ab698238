package com.rensatec.bbva_tagger;

/**
 * Storage name and key for the generated device id.
 */
public class Constants {

    /** The name to identify this client on the storage. */
    public static final String STORE_NAME = "com.rensatec.tagger.storage";
    /** The key to generated Device Id on the Store. */
    public static final String GENERATED_DEVICEID_KEY = "com.rensatec.tagger.storage.generated_deviceid";
}
