/*
 * Describes a device by id and editable alias together with its list of apps. Each App carries an
 * already-resolved StatusCode, and the static appStatusForStatusCode maps a raw code string to
 * that enum through a fixed table.
 */
package com.rensatec.buzz.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Device {

    private String id;
    private String alias;
    /**
     * Stored and returned as the same list reference passed to the constructor.
     */
    private List<App> apps;

    public String getId() {
        return this.id;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<App> getApps() {
        return this.apps;
    }

    public Device(String id, String alias, List<App> apps) {
        this.id = id;
        this.alias = alias;
        this.apps = apps;
    }

    public static class App {

        private String code;
        private String description;
        private String icon;
        private StatusCode statusCode;
        private String statusDescription;
        private Date registrationDate;
        private Date lastAccessDate;

        /**
         * Only the codes A and C are mapped, and the table is filled once when App is loaded.
         */
        private static HashMap<String, App.StatusCode> STATUS_CODE_TO_APP_STATUS_MAP = new HashMap<String, App.StatusCode>();

        static {
            STATUS_CODE_TO_APP_STATUS_MAP.put("A", App.StatusCode.ACTIVE);
            STATUS_CODE_TO_APP_STATUS_MAP.put("C", App.StatusCode.EXPIRED);
        }

        public App(String code, String description, String icon, App.StatusCode statusCode, String statusDescription, Date registrationDate, Date lastAccessDate) {
            this.code = code;
            this.description = description;
            this.icon = icon;
            this.statusCode = statusCode;
            this.statusDescription = statusDescription;
            this.registrationDate = registrationDate;
            this.lastAccessDate = lastAccessDate;
        }

        /**
         * Lookup is exact and case-sensitive. Any unmapped code, including null or a lowercase a,
         * falls back to UNKNOWN instead of returning null. Example: A gives ACTIVE, X gives
         * UNKNOWN.
         */
        public static App.StatusCode appStatusForStatusCode(String statusCode) {
            App.StatusCode result = STATUS_CODE_TO_APP_STATUS_MAP.get(statusCode);
            if (result == null) {
                result = App.StatusCode.UNKNOWN;
            }
            return result;
        }

        public String getCode() {
            return this.code;
        }

        public String getDescription() {
            return this.description;
        }

        public String getIcon() {
            return this.icon;
        }

        public StatusCode getStatusCode() {
            return this.statusCode;
        }

        public String getStatusDescription() {
            return this.statusDescription;
        }

        public Date getRegistrationDate() {
            return this.registrationDate;
        }

        public Date getLastAccessDate() {
            return this.lastAccessDate;
        }

        /**
         * UNKNOWN is the fallback value of appStatusForStatusCode, so that lookup never yields
         * null.
         */
        public enum StatusCode {UNKNOWN, ACTIVE, EXPIRED}
    }
}
