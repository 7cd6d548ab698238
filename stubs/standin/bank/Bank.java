/*
 * Stand-in for the bank's servers: the state of a small bank (customers with their accounts,
 * cards, movements, payees, frequents, loans and funds), loaded from bank-data.json beside this
 * class and changed by the operations (a transfer moves money and shows in the movements).
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Bank {

    public static final String DATA_FILE = "bank-data.json";

    private final JSONObject root;
    private int sequence = 1000;

    Bank(JSONObject root) {
        this.root = root;
    }

    /** Reads the data file from the classpath, beside this class. */
    public static Bank load() throws IOException {
        try (InputStream in = Bank.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException("Falta " + DATA_FILE + " junto a " + Bank.class.getName());
            }
            String text = new String(BankServer.readAll(in), StandardCharsets.UTF_8);
            try {
                return new Bank(new JSONObject(text));
            } catch (Exception e) {
                throw new IOException("No se pudo leer " + DATA_FILE + ": " + e.getMessage(), e);
            }
        }
    }

    public JSONObject root() {
        return root;
    }

    /** Bank-wide settings (name, phones, links). */
    public JSONObject info() {
        return root.optJSONObject("bank") != null ? root.optJSONObject("bank") : new JSONObject();
    }

    /** A new reference number (digits only, fits an int), unique while the server runs. */
    public synchronized String nextReference() {
        sequence++;
        return Integer.toString(500000000 + sequence);
    }

    // ------------------------------------------------------------------ customers

    public List<Customer> customers() {
        List<Customer> out = new ArrayList<Customer>();
        JSONArray a = root.optJSONArray("customers");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(new Customer(this, a.optJSONObject(i)));
        }
        return out;
    }

    public Customer customer(String id) {
        for (Customer c : customers()) {
            if (c.id().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The customer who logs in with this identification: the document with its type letter
     * (V12345678), the bare document number, or the login card number; case and blanks ignored.
     */
    public Customer customerByLogin(String identification) {
        if (identification == null) {
            return null;
        }
        String id = identification.replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
        for (Customer c : customers()) {
            String doc = (c.s("documentType") + c.s("documentNumber")).toUpperCase(Locale.ROOT);
            if (id.equals(doc) || id.equals(c.s("documentNumber")) || id.equals(c.s("cardNumber"))) {
                return c;
            }
        }
        return null;
    }

    public Customer customerByClientNumber(String clientNumber) {
        for (Customer c : customers()) {
            if (c.s("clientNumber").equals(clientNumber)) {
                return c;
            }
        }
        return null;
    }

    /** Account (domestic or foreign) with this number at this bank, with its owner; null if none. */
    public Owned account(String number) {
        String n = digits(number);
        for (Customer c : customers()) {
            for (JSONObject a : c.allAccounts()) {
                if (digits(a.optString("number")).equals(n)) {
                    return new Owned(c, a);
                }
            }
        }
        return null;
    }

    /** Card (credit, debit, electronic or credit line) with this number, with its owner. */
    public Owned card(String number) {
        String n = digits(number);
        for (Customer c : customers()) {
            for (String list : new String[] {"creditCards", "debitCards", "electronicCards", "creditLines"}) {
                for (JSONObject card : c.list(list)) {
                    if (digits(card.optString("number")).equals(n)) {
                        return new Owned(c, card);
                    }
                }
            }
        }
        return null;
    }

    public static final class Owned {
        public final Customer owner;
        public final JSONObject product;

        Owned(Customer owner, JSONObject product) {
            this.owner = owner;
            this.product = product;
        }
    }

    /** A customer: a view over its object in the data. */
    public static final class Customer {
        private final Bank bank;
        private final JSONObject data;

        Customer(Bank bank, JSONObject data) {
            this.bank = bank;
            this.data = data;
        }

        public JSONObject data() {
            return data;
        }

        public String id() {
            return data.optString("id");
        }

        public String s(String key) {
            return data.isNull(key) ? "" : data.optString(key, "");
        }

        public String fullName() {
            return (s("name") + " " + s("surname") + " " + s("surname2")).trim().replaceAll(" +", " ");
        }

        /** The objects of one of the customer's lists ("accounts", "creditCards"...); never null. */
        public List<JSONObject> list(String key) {
            List<JSONObject> out = new ArrayList<JSONObject>();
            JSONArray a = data.optJSONArray(key);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    out.add(o);
                }
            }
            return out;
        }

        /** The array of one of the customer's lists, created empty when missing. */
        public JSONArray array(String key) {
            JSONArray a = data.optJSONArray(key);
            if (a == null) {
                a = new JSONArray();
                Json.put(data, key, a);
            }
            return a;
        }

        public List<JSONObject> allAccounts() {
            List<JSONObject> out = list("accounts");
            out.addAll(list("foreignAccounts"));
            return out;
        }

        public JSONObject account(String number) {
            String n = digits(number);
            for (JSONObject a : allAccounts()) {
                if (digits(a.optString("number")).equals(n)) {
                    return a;
                }
            }
            return null;
        }

        public JSONObject product(String list, String number) {
            String n = digits(number);
            for (JSONObject p : list(list)) {
                if (digits(p.optString("number")).equals(n) || p.optString("id").equals(number)) {
                    return p;
                }
            }
            return null;
        }

        public Bank bank() {
            return bank;
        }
    }

    // ------------------------------------------------------------------ money

    /**
     * Books a movement on an account or card and moves its balances: a negative amount is a
     * charge, a positive one a credit. For a credit card a charge raises the debt.
     */
    public JSONObject book(JSONObject product, String description, double amount, String reference) {
        JSONObject m = new JSONObject();
        Date now = new Date();
        Json.put(m, "id", reference);
        Json.put(m, "date", Fmt.iso(now));
        Json.put(m, "valueDate", Fmt.iso(now));
        Json.put(m, "description", description);
        Json.put(m, "amount", round(amount));
        Json.put(m, "reference", reference);
        if (product.has("limit")) {
            // credit card or credit line: available falls and debt grows with a charge
            Json.put(product, "available", round(product.optDouble("available") + amount));
            Json.put(product, "balance", round(product.optDouble("balance") - amount));
            Json.put(m, "balance", product.optDouble("balance"));
        } else {
            Json.put(product, "available", round(product.optDouble("available") + amount));
            Json.put(product, "total", round(product.optDouble("total", product.optDouble("available") - amount) + amount));
            Json.put(m, "balance", product.optDouble("total"));
        }
        JSONArray movements = product.optJSONArray("movements");
        if (movements == null) {
            movements = new JSONArray();
            Json.put(product, "movements", movements);
        }
        // newest first
        JSONArray sorted = new JSONArray();
        sorted.put(m);
        for (int i = 0; i < movements.length(); i++) {
            sorted.put(movements.opt(i));
        }
        Json.put(product, "movements", sorted);
        return m;
    }

    public static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    public static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z]", "");
    }
}
