package com.rensatec.buzz.commons.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import javax.annotation.CheckForNull;

/**
 * Fragment base for a piece of process logical chain
 */
public abstract class BaseProcessDialogFragment<P extends BaseProcess> extends BaseCustomizableDialogFragment implements IBaseProcess {
    // Parameters keys
    public static final String PARAM_PROCESS_ID = "com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment.PARAM_PROCESS_ID";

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
    public static <T extends BaseProcessDialogFragment<?>> T newInstance(Class<T> clzz, String processId) {
        // Returns null when clzz cannot be instantiated, for example without a public no-argument
        // constructor. The error is logged, not thrown.
        T f = null;

        try {
            f = clzz.newInstance();

            Bundle b = new Bundle();
            loadBundleFromArguments(b, processId);

            f.setArguments(b);
        } catch (Throwable e) {
            Tools.logThrowable(clzz.getName(), e);
        }

        return f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The process must be resolved before the null check below, which depends on it.
        this.setupFragmentParams(this.getArguments());

        // Se valida si se debe cerrar. Solo se puede realizar cuando ya se configuró el estado con los argumentos
        if (process == null) {
            // El fragment debe cerrarse si aplica solo
            String clzzName = this.getClass().getName();
            Tools.logError(clzzName, "Fragment " + clzzName + " is going to close because process is NULL.");
            FragmentActivity act = getActivity();
            // Only an OperationActivity host is finished. Elsewhere the fragment stays with a null
            // process, so getProcess callers must handle null.
            if (act instanceof OperationActivity)
                act.finish();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
        if (b != null) {
            b.putString(PARAM_PROCESS_ID, processId);
        }
    }

    protected void setupFragmentParams(Bundle b) {
        if (b != null) {
            Session session = this.getSession();

            if (session != null) {
                try {
                    // The cast to P is unchecked at runtime, so a process of another type surfaces
                    // only where it is used. Missing arguments or a null session leave process
                    // null.
                    this.process = (P) session.findProcessById(b.getString(PARAM_PROCESS_ID));
                } catch (Throwable t) {
                    Tools.logThrowable("BaseProcessDialogFragment", t);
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

}
