/*
 * Stand-in for the bank's servers: the note and the attached files (pictures of a receipt...) the
 * customer keeps on an account or card movement: {Create,Retrieve,Update,Delete}{Account,Card}
 * MovementNoteJson, {Create,Delete}{Account,Card}MovementAssociatedFileJson and
 * Retrieve{Account,Card}MovementAssociatedFile{,s}Json. They are kept on the movement in the
 * bank's state ("note", "files"), so they are there the next time the movement is opened.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentsHandlers implements BankServer.HandlerModule {

    /** Most files kept on one movement. */
    static final int MAX_FILES = 5;

    @Override
    public void register(BankServer server) {
        for (String kind : new String[] {"Account", "Card"}) {
            String id = "/{productId}/{movementId}";
            boolean card = kind.equals("Card");
            server.route("*", BankServer.ROOT + "/Create" + kind + "MovementNoteJson" + id, r -> createNote(r, card));
            server.route("*", BankServer.ROOT + "/Retrieve" + kind + "MovementNoteJson" + id, r -> retrieveNote(r, card));
            server.route("*", BankServer.ROOT + "/Update" + kind + "MovementNoteJson" + id + "/{noteId}", r -> updateNote(r, card));
            server.route("*", BankServer.ROOT + "/Delete" + kind + "MovementNoteJson" + id + "/{noteId}", r -> deleteNote(r, card));
            server.route("*", BankServer.ROOT + "/Create" + kind + "MovementAssociatedFileJson" + id, r -> createFile(r, card));
            server.route("*", BankServer.ROOT + "/Retrieve" + kind + "MovementAssociatedFilesJson" + id, r -> files(r, card));
            server.route("*", BankServer.ROOT + "/Retrieve" + kind + "MovementAssociatedFileJson" + id + "/{fileId}", r -> file(r, card));
            server.route("*", BankServer.ROOT + "/Delete" + kind + "MovementAssociatedFileJson" + id + "/{fileId}", r -> deleteFile(r, card));
        }
    }

    /** The movement named by the path, of one of the customer's accounts or cards; null if none. */
    static JSONObject movement(Request r, Bank.Customer c, boolean card) {
        JSONObject product = card ? CardsHandlers.card(c, r.var("productId")) : AccountsHandlers.accountOf(c, r.var("productId"));
        return product != null ? AccountsHandlers.movement(product, r.var("movementId")) : null;
    }

    static Answer noMovement() {
        return Json.error("ANN001", "No se encontró el movimiento");
    }

    /** The note text sent, from the body's "note" (within its ...Request object or not). */
    static String noteText(Request r) {
        return r.json().optString("note", "").trim();
    }

    static Answer note(JSONObject note) {
        JSONObject o = Json.ok();
        if (note != null) {
            Json.put(o, "id", note.optString("id"));
            Json.put(o, "note", note.optString("note"));
        }
        return Answer.json(o);
    }

    Answer createNote(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        if (noteText(r).isEmpty()) {
            return Json.error("ANN002", "Escriba el texto de la nota");
        }
        if (m.optJSONObject("note") != null) {
            return Json.error("ANN003", "El movimiento ya tiene una nota");
        }
        JSONObject note = Json.obj("id", r.bank().nextReference(), "note", noteText(r));
        Json.put(m, "note", note);
        return note(note);
    }

    Answer retrieveNote(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        return m == null ? noMovement() : note(m.optJSONObject("note"));
    }

    /** The movement's note when it is the one named by the path; null otherwise. */
    static JSONObject namedNote(Request r, JSONObject m) {
        JSONObject note = m.optJSONObject("note");
        return note != null && note.optString("id").equals(r.var("noteId")) ? note : null;
    }

    Answer updateNote(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        JSONObject note = namedNote(r, m);
        if (note == null) {
            return Json.error("ANN004", "No se encontró la nota del movimiento");
        }
        if (noteText(r).isEmpty()) {
            return Json.error("ANN002", "Escriba el texto de la nota");
        }
        Json.put(note, "note", noteText(r));
        return note(note);
    }

    Answer deleteNote(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        if (namedNote(r, m) == null) {
            return Json.error("ANN004", "No se encontró la nota del movimiento");
        }
        m.remove("note");
        return Answer.json(Json.ok());
    }

    static JSONArray filesOf(JSONObject m) {
        JSONArray files = m.optJSONArray("files");
        if (files == null) {
            files = new JSONArray();
            Json.put(m, "files", files);
        }
        return files;
    }

    /** A file as the answers give it; the content only when asked for. */
    static JSONObject describe(JSONObject f, boolean content) {
        JSONObject o = Json.obj("id", f.optString("id"), "name", f.optString("name"), "size", f.optDouble("size"),
                "format", f.optString("format"), "modifiedDate", f.optString("modifiedDate"));
        if (content) {
            Json.put(o, "content", f.optString("content"));
        }
        return o;
    }

    Answer createFile(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        JSONObject body = r.json();
        String content = body.optString("content", "").replaceAll("\\s", "");
        if (content.isEmpty()) {
            return Json.error("ANN005", "El archivo está vacío");
        }
        byte[] bytes;
        try {
            bytes = java.util.Base64.getDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return Json.error("ANN006", "El contenido del archivo no es válido");
        }
        JSONArray files = filesOf(m);
        if (files.length() >= MAX_FILES) {
            return Json.error("ANN007", "El movimiento ya tiene " + MAX_FILES + " archivos adjuntos");
        }
        String name = body.optString("name", "");
        String format = body.optString("format", "");
        if (format.isEmpty() || "null".equals(format)) {
            int dot = name.lastIndexOf('.');
            format = dot >= 0 ? name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT) : "";
        }
        String modified = body.optString("modifiedDate", "");
        JSONObject f = Json.obj("id", r.bank().nextReference(), "name", name,
                "size", Bank.round(bytes.length / 1024.0), "format", format,
                "modifiedDate", modified.isEmpty() ? Fmt.format(new java.util.Date(), "yyyy-MM-dd") : modified,
                "content", content);
        files.put(f);
        JSONObject o = Json.ok();
        Json.put(o, "id", f.optString("id"));
        return Answer.json(o);
    }

    Answer files(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        JSONArray list = new JSONArray();
        JSONArray files = filesOf(m);
        for (int i = 0; i < files.length(); i++) {
            list.put(describe(files.optJSONObject(i), false));
        }
        JSONObject o = Json.ok();
        Json.put(o, "files", list);
        return Answer.json(o);
    }

    /** Index of the file named by the path among the movement's files, or -1. */
    static int fileIndex(Request r, JSONObject m) {
        JSONArray files = filesOf(m);
        for (int i = 0; i < files.length(); i++) {
            if (files.optJSONObject(i).optString("id").equals(r.var("fileId"))) {
                return i;
            }
        }
        return -1;
    }

    Answer file(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        int i = fileIndex(r, m);
        if (i < 0) {
            return Json.error("ANN008", "No se encontró el archivo adjunto");
        }
        JSONObject o = Json.ok();
        Json.put(o, "files", new JSONArray().put(describe(filesOf(m).optJSONObject(i), true)));
        return Answer.json(o);
    }

    Answer deleteFile(Request r, boolean card) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = movement(r, c, card);
        if (m == null) {
            return noMovement();
        }
        int i = fileIndex(r, m);
        if (i < 0) {
            return Json.error("ANN008", "No se encontró el archivo adjunto");
        }
        filesOf(m).remove(i);
        return Answer.json(Json.ok());
    }
}
