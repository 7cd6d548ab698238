/*
 * Ties a user-facing flow to the application session and to whichever fragment is currently
 * attached. start takes the toolbox from the hosting activity and registers the process with the
 * session, and stop unregisters it. invokeOperation records the operation as the session's current
 * one. It then asks for credentials when a login is needed, or otherwise sends the operation
 * through the updater with this process as listener. Notifications posted to the process go to the
 * attached fragment, or wait in a queue until the next attach.
 */
package com.rensatec.buzz.io.process;

import android.app.Activity;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.io.BaseMultiOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.mutual_fund.operations.RetrieveMutualFundMovementsXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public abstract class BaseProcess implements NotificationCenter.NotificationListener {

    private static final String TAG = "BaseProcess";

    /**
     * Built from the creation time in milliseconds, so two processes created in the same
     * millisecond get the same id.
     */
    private String id;
    private String idFormFragment;
    private BaseProcess parent;
    private BaseFragment fragment;
    private BaseTransferOperationFormFragment FormFragment;
    /**
     * Stays null until start receives a non-null activity. Until then, every session, updater and
     * application getter returns null and invokeOperation returns null.
     */
    private ToolBox toolbox;
    /**
     * Copied from the fragment on attach or set directly; it is sent with each invoked operation
     * and each traced interaction.
     */
    private String location;
    /**
     * Holds, in arrival order, notifications posted while no fragment is attached; every access
     * goes through synchronized methods.
     */
    private ArrayList<StoredNotification> storedNotifications;

    protected BaseProcess() {

        this(null);
    }

    protected BaseProcess( BaseProcess parent ) {

        this.id = "BaseProcess-" + System.currentTimeMillis();
        this.storedNotifications = new ArrayList<StoredNotification>();
        this.parent = parent;
    }

    public String getId() {
        return id;
    }

    public String getIdFormFragment() {
        return idFormFragment;
    }

    public void setIdFormFragment(String idFormFragment) {
        this.idFormFragment = idFormFragment;
    }

    public BaseProcess getParent() {

        return parent;
    }

    /**
     * Starts this interaction, coupling it to the given hosting activity.
     *
     * @param activity The activity hosting this interaction.
     */
    public void start( Activity activity ) {

        this.start(activity, false);
    }

    /**
     * Starts this interaction, coupling it to the given hosting activity.
     *
     * @param activity                  The activity hosting this interaction.
     * @param removePreviousInstances   Whether instances of the same subclass of this interaction previously started
     *                                  should be removed before starting this one.
     */
    public void start( Activity activity, boolean removePreviousInstances ) {

        // A null activity leaves the process without a toolbox and unregistered.
        if (activity != null) {
            toolbox = getToolbox(activity);
            Session session = getSession();
            if (session != null) {
                // Registration happens only when the toolbox provides a session, and
                // removePreviousInstances is passed on unchanged.
                session.registerProcess(this, removePreviousInstances);
            }
        }
    }

    @CheckForNull
    protected ToolBox getToolBox() {

        return toolbox;
    }

    @CheckForNull
    protected Session getSession() {

        ToolBox toolbox = getToolBox();
        return toolbox != null ? toolbox.getSession() : null;
    }

    @CheckForNull
    protected Updater getUpdater() {

        ToolBox toolbox = getToolBox();
        return toolbox != null ? toolbox.getUpdater() : null;
    }

    @CheckForNull
    protected BuzzApplication getBuzzApplication() {

        ToolBox toolbox = getToolBox();
        return toolbox != null ? toolbox.getApplication() : null;
    }

    protected String getString( int resourceId ) {

        BuzzApplication application = getBuzzApplication();
        return application != null ? application.getString(resourceId) : null;
    }

    /**
     * Detaches whichever fragment is current, attaches the new one and delivers every queued
     * notification to it. Attaching null keeps the previous location and delivers nothing.
     */
    public synchronized void attachToFragment( BaseFragment fragment ) {

        BaseFragment currentFragment = this.fragment;
        this.detachFromFragment(currentFragment);

        this.fragment = fragment;
        if (fragment != null) {
            location = fragment.getLocation();
        }


        doOnAttachToFragment(fragment);
    }

    /**
     * Clears the attachment only when the given fragment is the attached one; passing another
     * fragment or null leaves the current one in place.
     */
    public synchronized void detachFromFragment( BaseFragment fragment ) {

        if (fragment != null) {
            if (this.fragment == fragment) {
                this.fragment = null;
            }
        }

        doOnDetachFromFragment(fragment);
    }

    private void doOnAttachToFragment( BaseFragment fragment ) {

        forwardStoredNotifications(fragment);
    }

    private void doOnDetachFromFragment( BaseFragment fragment ) {

    }

    /**
     * Unregisters from the session; the toolbox, fragment and any queued notifications are kept.
     */
    public void stop( Activity activity ) {

        Session session = getSession();
        if (session != null) {
            session.unregisterProcess(this);
        }
    }

    private static ToolBox getToolbox( Activity activity ) {

        return BuzzApplication.getToolBox(activity);
    }

    /**
     * Invoca una operación relacionada con este interaction.
     *
     * @param operation La operación a invocar.
     * @return El identificador de la invocación o null.
     */
    protected XmlHttpClient.OperationInformation invokeOperation( BaseOperation operation ) {

        XmlHttpClient.OperationInformation operationInfo = null;
        Session session = getSession();

        if (operation != null && session != null) {
            // The operation becomes the session's current operation before the login check, so an
            // operation waiting for credentials can be resumed later through
            // onCurrentOperationContinue.
            setCurrentOperation(operation);

            boolean userMustBeLogged = operation.mustBeLoggedIn();

            // When login is required but the session is not logged in, nothing is sent, null is
            // returned and the attached fragment is asked for credentials.
            if (userMustBeLogged) {
                if (session.isLogged()) {

                    operationInfo = doInvokeOperation(operation);
                } else {

                    onLoginCredentials(operation);
                }
            } else {

                operationInfo = doInvokeOperation(operation);
            }
        }

        return operationInfo;
    }

    /**
     * Invokes an operation related with this interaction.
     *
     * @param operation The BaseOperation to invoke.
     * @return The invocation identifier or null.
     */
    protected XmlHttpClient.OperationInformation doInvokeOperation( BaseOperation operation ) {

        // Returns null when the operation is null or there is no updater; otherwise the updater
        // sends it with this process as listener and with the current location.
        XmlHttpClient.OperationInformation operationInfo = null;

        Updater updater = getUpdater();

        if (operation != null && updater != null) {

            operationInfo = updater.invokeOperation(operation, this, getLocation());
        }

        return operationInfo;
    }

    /**
     * Does the same dispatch for a multi-operation but leaves the session's current operation
     * untouched.
     */
    protected XmlHttpClient.OperationInformation doInvokeOperation( BaseMultiOperation operation ) {

        XmlHttpClient.OperationInformation operationInfo = null;

        Updater updater = getUpdater();

        if (operation != null && updater != null) {

            operationInfo = updater.invokeOperation(operation, this, getLocation());
        }

        return operationInfo;
    }

    /**
     * Recibe una notificación publicada y la reenvía al fragmento asociado,
     * o la almacena si no hay ninguno.
     *
     * @param notification La notificación publicada.
     * @param info Información adicional de la misma.
     */
    public final void notificationPosted( String notification, Object info ) {

        // The subclass hook onNotificationPosted runs first, then the notification goes to the
        // attached fragment or into the queue.
        onNotificationPosted(notification, info);
        storeOrForwardNotification(notification, info);
    }

    protected void onNotificationPosted( String notification, Object info ) {

    }

    private synchronized void storeOrForwardNotification( String notification, Object info ) {

        // The field is read once under the lock, so the null check and the call use the same
        // fragment.
        BaseFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.notificationPosted(notification, info);
        } else {
            storeNotification(notification, info);
        }
    }

    private synchronized void storeNotification( String notification, Object info ) {

        storedNotifications.add(new StoredNotification(notification, info));
    }

    /**
     * The queue is copied and emptied before delivery, so each stored entry is delivered once. For
     * example, A then B stored while detached reach the new fragment as A then B, leaving the
     * queue empty.
     */
    private synchronized void forwardStoredNotifications( BaseFragment fragment ) {

        if (fragment != null) {
            int size = storedNotifications.size();
            if (size > 0) {
                ArrayList<StoredNotification> forwardingNotifications = new ArrayList<StoredNotification>();
                forwardingNotifications.addAll(storedNotifications);
                storedNotifications.clear();

                size = forwardingNotifications.size();
                for (int i = 0; i < size; i++) {
                    StoredNotification forwardingNotification = forwardingNotifications.get(i);
                    if (forwardingNotification != null) {
                        fragment.notificationPosted(forwardingNotification.notification, forwardingNotification.info);
                    }
                }
            }
        }
    }

    /**
     * Pairs a notification name with its info object so it can be delivered later.
     */
    private class StoredNotification {

        private String notification;
        private Object info;

        public StoredNotification( String notification, Object info ) {

            this.notification = notification;
            this.info = info;
        }
    }

    /**
     * OK, ADVISE and INFO count as success. SERVER_SESSION_UNAVAILABLE pings the server and
     * returns false, as do any other code and a null operation or result.
     */
    protected boolean successfulResponse( BaseOperation operation ) {

        boolean success = false;

        if (operation != null) {
            Result result = operation.getResult();

            if (result != null) {
                Result.ResultCode code = result.getCode();

                switch (code) {
                    case OK:
                    case ADVISE:
                    case INFO:
                        success = true;
                        break;

                    case SERVER_SESSION_UNAVAILABLE:

                        // getBuzzApplication is null before start, so this branch needs a started
                        // process.
                        getBuzzApplication().pingToServer(true);

                        break;

                    default:
                        break;
                }
            }
        }

        return success;
    }

    // ~ --------------------------------------------------------------------------------------------------------------
    // Current operation
    //

    protected BaseOperation getCurrentOperation() {

        // The current operation is kept in the session, not in the process; with no session the
        // result is null.
        BaseOperation currentOperation = null;

        Session session = getSession();
        if (session != null) {
            currentOperation = session.getCurrentOperation();
        }

        return currentOperation;
    }

    private void setCurrentOperation( BaseOperation operation ) {

        Session session = getSession();
        if (session != null) {
            session.setCurrentOperation(operation);
        }
    }

    /**
     * Clears the current operation only if it is this same instance, so an operation set in the
     * meantime stays current.
     */
    protected void resetCurrentOperation( RetrieveMutualFundMovementsXmlOperation operation ) {

        Session session = getSession();
        if (session != null && operation != null) {
            BaseOperation currentOperation = session.getCurrentOperation();

            if (currentOperation == operation) {
                session.setCurrentOperation(null);
            }
        }
    }

    /**
     * Unlike the overload above, clears whatever operation is current.
     */
    private void resetCurrentOperation() {

        Session session = getSession();
        if (session != null) {
            session.setCurrentOperation(null);
        }
    }

    // ~ --------------------------------------------------------------------------------------------------------------
    // Callbacks for actions.
    // ~ --------------------------------------------------------------------------------------------------------------

    /**
     * Evento que indica que se deben solicitar al usuario las credenciales para
     * invocar login y usar la operación bumper.
     *
     * @param operation La operación que solicita las credenciales.
     */
    private void onLoginCredentials( BaseOperation operation ) {

        // Without an attached fragment the request for credentials is dropped, while the operation
        // stays current in the session.
        if (fragment != null) {
            fragment.onLoginCredentials(operation, false);
        }
    }

    /**
     * Evento que indica que se debe proseguir con la operación bumper.
     */
    public void onCurrentOperationContinue() {

        Tools.logLine(TAG, "onCurrentOperationContinue");

        // Clears the pending operation before posting its notification through notificationPosted,
        // with the operation as info. Both the hook and the fragment or queue receive it, and the
        // operation itself is not sent again.
        BaseOperation pendingOperation = getCurrentOperation();
        if (pendingOperation != null) {
            this.resetCurrentOperation();

            this.notificationPosted(pendingOperation.getNotificationToPost(), pendingOperation);
        }
    }

    /**
     * Evento que indica que se abandona el inicio de sesión activo en una
     * operación de bumper.
     */
    public void onCurrentOperationCanceled() {

        Tools.logLine(TAG, "onCurrentOperationCanceled");

        // After this, a later continue finds no current operation and posts nothing.
        this.resetCurrentOperation();
    }

    protected void traceUserInteraction( String eventCode ) {

        // The toolbox and location may both be null here if the process has not been started or
        // attached.
        ToolsTracing.traceUserInteraction(getToolBox(), eventCode, getLocation());
    }

    public String getLocation() {
        return this.location;
    }

    public BaseTransferOperationFormFragment getFormFragment() {
        return FormFragment;
    }

    public void setFormFragment(BaseTransferOperationFormFragment formFragment) {
        FormFragment = formFragment;
    }

    public void setLocation(String location) {

        this.location = location;
    }
}
