package com.rensatec.buzz.modules.transaction_attachments_note.processes;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.AssociatedFile;
import com.rensatec.buzz.model.AssociatedFileList;
import com.rensatec.buzz.model.Note;
import com.rensatec.buzz.model.Product;

import java.util.Date;

/**
 * Clase abstracta para la gestión de procesos sobre los ficheros asociados, así como sobre la
 * nota de un movimiento de un producto.
 *
 */
public abstract class AttachmentsNoteProcess extends BaseLoggedProcess {

    //*************************************************************//
    //**********************   ATRIBUTOS   **********************//
    //*************************************************************//

    /**
     * Producto para el que se consultan los movimientos.
     */
    protected Product product;

    /**
     * Fichero (registro) asociado al movimiento actual.
     */
    private AssociatedFile associatedFile;

    /**
     * Id kept apart from the cached file below; setAssociatedFile never updates it, so it changes
     * only through its own setter.
     */
    private String associatedFileId;

    //*************************************************************//
    //*********************   CONSTRUCTORES   *********************//
    //*************************************************************//

    protected AttachmentsNoteProcess(Product product) {
        this.product = product;
    }

    //*************************************************************//
    //***************   MÉTODOS ABSTRACTOS PÚBLICOS   *************//
    //*************************************************************//

    /**
     * Método abstracto para obtener el identificador de modulo.
     *
     * @return Identificador de modulo.
     */
    public abstract BaseFragment.ModuleIdentifier getModuleIdentifier();

    /**
     * Método abstracto para obtener el movimiento actual.
     *
     * @return Movimiento actual.
     */
    public abstract Object getMovement();

    /**
     * Método abstracto para obtener el identificador del movimiento actual.
     *
     * @return Identificador del movimiento actual.
     */
    public abstract String getMovementId();

    /**
     * Método abstracto para obtener la lista de ficheros asociados al movimiento actual.
     *
     * @return Lista de ficheros asociados al movimiento.
     */
    public abstract AssociatedFileList getAssociatedFileList();

    /**
     * Método abstracto para establecer la lista de ficheros asociados al movimiento actual.
     *
     * @param associatedFileList Lista de ficheros asociados al movimiento.
     */
    public abstract void setAssociatedFileList(AssociatedFileList associatedFileList);

    /**
     * Método abstracto para obtener el objeto nota asociado al movimiento actual.
     *
     * @return Objeto nota asociado al movimiento actual.
     */
    public abstract Note getNote();

    /**
     * Método abstracto para establecer el objeto nota asociado al movimiento actual.
     *
     * @param note Objeto nota asociado al movimiento actual.
     */
    public abstract void setNote(Note note);

    /**
     * Método abstracto para determinar si el movimiento actual tiene una nota asociada.
     *
     * @return <code>true</code>, si se ha obtenido una nota asociada al movimiento.
     * En caso contrario, <code>false</code>.
     */
    public abstract boolean hasNote();

    /**
     * Método para obtener el objeto producto actual.
     *
     * @return Objeto producto actual.
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Método para obtener el fichero (registro) asociado al movimiento actual.
     *
     * @return Fichero (registro) asociado al movimiento actual, o <code>null</code> si su
     * identificador no coincide con el indicado.
     */
    public AssociatedFile getAssociatedFile(String idFile) {
        // Single-entry cache: only the last created or retrieved file is held. A null id, an empty
        // cache or a different id all yield null, so callers must fetch the file again in those
        // cases.
        if (idFile != null && this.associatedFile != null) {
            return idFile.equals(this.associatedFile.getId()) ? this.associatedFile : null;
        }
        return null;
    }

    /**
     * Método para establecer el fichero (registro) asociado al movimiento actual.
     *
     * @param fileId        Identificador del fichero asociado al movimiento actual.
     * @param fileName      Nombre del fichero asociado al movimiento actual.
     * @param fileSize      Tamaño del fichero asociado al movimiento actual.
     * @param fileFormatter Formato del fichero asociado al movimiento actual.
     * @param modifiedDate  Fecha de modificación del fichero asociado al movimiento actual.
     * @param fileContent   Contenido del fichero asociado al movimiento actual.
     */
    public void setAssociatedFile(String fileId, String fileName,
                                  Double fileSize, String fileFormatter, Date modifiedDate, String fileContent) {
        // The cached instance is reused rather than replaced, so any holder of the earlier
        // reference sees the new values. The setters below run in both branches, so the result
        // always carries exactly the given values, nulls included.
        if (this.associatedFile == null) {
            this.associatedFile = new AssociatedFile(fileId, fileName, fileSize,
                    fileFormatter, modifiedDate, fileContent);
        } else {
            this.associatedFile.setContent(null);
        }
        this.associatedFile.setId(fileId);
        this.associatedFile.setName(fileName);
        this.associatedFile.setSize(fileSize);
        this.associatedFile.setFormat(fileFormatter);
        this.associatedFile.setModifiedDate(modifiedDate);
        this.associatedFile.setContent(fileContent);
    }

    public void setAssociatedFileId(String associatedFileId) {
        this.associatedFileId = associatedFileId;
    }

    public String getAssociatedFileId() {
        return associatedFileId;
    }

    /**
     * Método abstracto para invocar la operación para crear un fichero asociado a un movimiento.
     *
     * @param fileName     Nombre del fichero asociado al movimiento actual.
     * @param fileFormat   Formato del fichero asociado al movimiento actual.
     * @param modifiedDate Fecha de modificación del fichero asociado al movimiento actual.
     * @param fileContent  Contenido del fichero asociado al movimiento actual.
     */
    public abstract void invokeCreateMovementAssociatedFileOperation(String fileName, String fileFormat,
                                                                     Date modifiedDate, String fileContent, Double fileSize);

    /**
     * Método abstracto para invocar la operación para obtener los ficheros relacionados a un
     * movimiento.
     */
    public abstract void invokeRetrieveMovementAssociatedFilesOperation();

    /**
     * Método abstracto para invocar la operación para obtener un fichero asociado al movimiento actual.
     */
    public abstract void invokeRetrieveMovementAssociatedFileOperation(String fileId);

    /**
     * Método abstracto para invocar la operación para eliminar un fichero asociado a un movimiento.
     *
     * @param fileId Identificador del fichero asociado al movimiento.
     */
    public abstract void invokeDeleteMovementAssociatedFileOperation(String fileId);

    /**
     * Método abstracto para invocar la operación para crear la nota asociada a un movimiento.
     *
     * @param noteText Texto de la nota a crear asociada al movimiento.
     */
    public abstract void invokeCreateMovementNoteOperation(String noteText);

    /**
     * Método abstracto para invocar la operación para obtener la nota asociada a un movimiento.
     */
    public abstract void invokeRetrieveMovementNoteOperation();

    /**
     * Método abstracto para invocar la operación para actualizar la nota asociada a un movimiento.
     *
     * @param noteText Nuevo texto de la nota asociada al movimiento.
     */
    public abstract void invokeUpdateMovementNoteOperation(String noteText);

    /**
     * Método abstracto para invocar la operación para eliminar la nota a al movimiento actual.
     */
    public abstract void invokeDeleteMovementNoteOperation();

    //*************************************************************//
    //******************   MÉTODOS PROTEGIDOS   *******************//
    //*************************************************************//

    protected void processCreateMovementAssociatedFileJsonOperation(String fileId, String filename,
                                                                    Double fileSize, String fileFormat, Date modifiedDate, String fileContent) {
        // The list is created lazily and handed to setAssociatedFileList before the add, so the
        // entry lands in whatever list the subclass stores; if the subclass keeps nothing, the new
        // entry lives only in this local list.
        AssociatedFileList associatedFiles = getAssociatedFileList();
        if (associatedFiles == null) {
            associatedFiles = new AssociatedFileList();
            setAssociatedFileList(associatedFiles);
        }
        // The list entry gets null content; the content is kept only in the single cached file set
        // on the next line.
        AssociatedFile associatedFile = new AssociatedFile(fileId, filename, fileSize,
                fileFormat, modifiedDate, null);
        associatedFiles.addAssociatedFile(associatedFile);
        setAssociatedFile(fileId, filename, fileSize, fileFormat, modifiedDate, fileContent);
    }

    protected void processRetrieveMovementAssociatedFilesJsonOperation(AssociatedFileList
                                                                               associatedFileList) {
        // Replaces the whole list, a null one included; nothing is merged with entries already
        // held.
        setAssociatedFileList(associatedFileList);
    }

    protected void processRetrieveMovementAssociatedFileJsonOperation(AssociatedFile associatedFile) {
        // A null response leaves the cached file untouched.
        if (associatedFile != null) {
            String fileId = associatedFile.getId();
            String fileName = associatedFile.getName();
            Double fileSize = associatedFile.getSize();
            String fileFormatter = associatedFile.getFormat();
            Date modifiedDate = associatedFile.getModifiedDate();
            String fileContent = associatedFile.getContent();
            setAssociatedFile(fileId, fileName, fileSize, fileFormatter, modifiedDate, fileContent);
        }
    }

    protected void processDeleteMovementAssociatedFileJsonOperation(String fileId) {
        AssociatedFileList associatedFiles = getAssociatedFileList();
        if (associatedFiles != null) {
            // Only the list is updated; the cached file is not cleared, so getAssociatedFile can
            // still return it for the removed id. With no list held, nothing happens.
            AssociatedFile associatedFile = associatedFiles.getAssociatedFileById(fileId);
            associatedFiles.remove(associatedFile);
        }
    }

    protected void processCreateMovementNoteJsonOperation(Note note) {
        // Create, retrieve and update all just overwrite the note with the one in the response,
        // null included.
        setNote(note);
    }

    protected void processRetrieveMovementNoteJsonOperation(Note note) {
        setNote(note);
    }

    protected void processUpdateMovementNoteJsonOperation(Note note) {
        setNote(note);
    }

    protected void processDeleteMovementNoteJsonOperation() {
        // Deletion needs no response data; the note is simply cleared.
        setNote(null);
    }
}
