/*
 * Binds a fragment to a BaseProcess held by the session. newInstance stores the process id in the
 * arguments, onCreate resolves it through the session, and the fragment is attached to the process
 * between onStart and onStop. If the process cannot be found, the fragment logs it and finishes
 * the host when that host is an OperationActivity; otherwise it stays up without a process and
 * each process call is skipped. Continue and cancel events of the current operation go to the
 * process, and onEmail offers a shared e-mail helper.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import javax.annotation.CheckForNull;

/**
 * Fragment base for a piece of process logical chain
 */
public abstract class BaseProcessFragment<P extends BaseProcess> extends BaseFragment implements IBaseProcess {
    // Parameters keys
    public static final String PARAM_PROCESS_ID = "com.rensatec.buzz.modules.transfers.BaseProcessFragment.PARAM_PROCESS_ID";

    // Logic components
    private P process;

    // ==============================================================================================
    // Crear instancia
    // ==============================================================================================

    /**
     * Crea una instancia del fragment con los parametros indicados
     *
     * @param clzz
     * @param processId
     * @return
     */
    public static <T extends BaseProcessFragment<?>> T newInstance(Class<T> clzz, String processId) {
        T f = null;

        try {
            // Requires a public no-argument constructor. Anything thrown is logged, and what was
            // built so far is returned, which is null when instantiation itself failed.
            f = clzz.newInstance();

            Bundle b = new Bundle();
            loadBundleFromArguments(b, processId);

            f.setArguments(b);
        } catch (Throwable e) {
            Tools.logThrowable(clzz.getName(), e);
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read before the null check below, which depends on them having set
        // process.
        this.setupFragmentParams(this.getArguments());

        // Se valida si se debe cerrar. Solo se puede realizar cuando ya se configuró el estado con los argumentos
        if (process == null) {
            // El fragment debe cerrarse si aplica solo
            String clzzName = this.getClass().getName();
            Tools.logError(clzzName, "Fragment " + clzzName + " is going to close because process is NULL.");
            FragmentActivity act = getActivity();
            if (act instanceof OperationActivity)
                act.finish();
        } else {
            // A non-null location from getLocation is copied onto the process each time the
            // fragment is created; a null one leaves the process as it is.
            String location = getLocation();
            if (location != null) {
                process.setLocation(location);
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attach follows super.onStart and detach comes before super.onStop, so the two calls
        // bracket the started period.
        if (process != null)
            process.attachToFragment(this);
    }

    @Override
    public void onStop() {
        if (process != null)
            process.detachFromFragment(this);

        super.onStop();
    }

    // ==============================================================================================
    // Bundle args setup
    // ==============================================================================================

    /**
     * Carga el bundle con el identificador del proceso
     *
     * @param b
     * @param processId Identificador del proceso actual (Operación logica)
     */
    public static void loadBundleFromArguments(Bundle b, String processId) {
        // A null bundle is ignored.
        if (b != null) {
            b.putString(PARAM_PROCESS_ID, processId);
        }
    }

    protected void setupFragmentParams(Bundle b) {
        if (b != null) {
            Session session = this.getSession();

            if (session != null) {
                try {
                    // The lookup result is cast unchecked to P. Anything thrown is logged and
                    // leaves process null, which onCreate then treats as a missing process. With
                    // no arguments or no session, process also stays null.
                    this.process = (P) session.findProcessById(b.getString(PARAM_PROCESS_ID));
                } catch (Throwable t) {
                    Tools.logThrowable("BaseProcessFragment", t);
                }
            }
        }
    }

    // ==============================================================================================
    // Getters
    // ==============================================================================================


    /**
     * {@inheritDoc}
     */
    @CheckForNull
    @Override
    public P getProcess() {
        return process;
    }

    // ==============================================================================================
    // Ciclo de proceso
    // ==============================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCurrentOperationContinue() {
        // Reads the field once into a local, then null-checks and forwards the event.
        P process = this.process;
        if (process != null)
            process.onCurrentOperationContinue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCurrentOperationCanceled() {
        P process = this.process;
        if (process != null)
            process.onCurrentOperationCanceled();
    }

    protected void onEmail(String subject, String message, String email) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail messages.
        i.setType("message/rfc822");
        // With an empty address no recipient is set.
        if (!TextUtils.isEmpty(email)) {
            // EXTRA_EMAIL expects an array of addresses
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);

        try {
            // If no activity can take the chooser intent, an info message reports that no e-mail
            // client was found.
            startActivity(Intent.createChooser(i, getString(R.string.send_detail)));
        } catch (ActivityNotFoundException ex) {
            this.showInfoMessage(getString(R.string.send_detail), getString(R.string.email_client_not_found));
        }
    }
}
