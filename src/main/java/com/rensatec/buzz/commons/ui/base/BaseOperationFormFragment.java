/*
 * Runs a form made of collapsible units. The units given to the onCreate overload get this
 * fragment as their listener, and then receive inflation, state saving and state restoration in
 * array order, skipping null slots. Once the view exists, onViewCreated runs the subclass hook and
 * unit auto-selection. The first time on an instance it also initializes and opens the first
 * required unit that has no value; later view creations call onFormRestoration instead. Closing a
 * unit hides the keyboard, and closing the form asks for confirmation.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.CollapsibleComponent;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class BaseOperationFormFragment<P extends BaseProcess> extends BaseOperationFragment<P> implements BaseCollapsibleUnit.BaseCollapsibleUnitListener {
    // Logic components
    private BaseCollapsibleUnit[] formUnits;
    /**
     * Lives only on the fragment instance and is not written to any Bundle here. It separates the
     * first view creation from later ones on the same instance.
     */
    protected boolean initialized;

    // ==============================================================================================
    // Initialization steps
    // ==============================================================================================

    /**
     * Registra las unidades del formulario y se suscribe a sus eventos
     */
    public void onCreate(Bundle savedInstanceState, BaseCollapsibleUnit... formUnits) {
        super.onCreate(savedInstanceState);

        // Only this overload sets formUnits, so subclasses must call it for units to be wired. The
        // array is kept as given, null slots included.
        this.formUnits = formUnits;

        if (formUnits != null) {
            for (int i = 0, size = formUnits.length; i < size; i++) {
                BaseCollapsibleUnit unit = formUnits[i];
                if (unit != null)
                    unit.setListener(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onViewInflation(View fragmentView) {
        super.onViewInflation(fragmentView);

        if (formUnits != null && fragmentView != null) {
            ToolBox.Logger logger = this.getLogger();

            int i = 0;
            int size = formUnits.length;
            // The check counts array slots, nulls included. A one-slot form calls
            // setCollapsibleComponentOpeningBlocked(true) on its unit's component, while a
            // two-slot form is left alone even if one slot is null.
            boolean collapseBlocked = size == 1;
            while (i < size) {
                BaseCollapsibleUnit unit = formUnits[i++];
                if (unit != null) {
                    // Each unit gets the inflated fragment view and this fragment's logger.
                    unit.onViewInflation(fragmentView, logger);

                    if (collapseBlocked) {
                        CollapsibleComponent collapsibleComponent = unit.getCollapsibleComponent();
                        if (collapsibleComponent != null)
                            collapsibleComponent.setCollapsibleComponentOpeningBlocked(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onViewStateSaving() {
        super.onViewStateSaving();

        if (formUnits != null) {
            for (int i = 0, size = formUnits.length; i < size; i++) {
                BaseCollapsibleUnit unit = formUnits[i];
                if (unit != null)
                    unit.onViewStateSaving();
            }
        }
    }

    @Override
    protected void onViewStateRestoration() {
        super.onViewStateRestoration();

        if (formUnits != null) {
            for (int i = 0, size = formUnits.length; i < size; i++) {
                BaseCollapsibleUnit unit = formUnits[i];
                if (unit != null)
                    unit.onViewStateRestoration();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Form view finalization step (listeners, wiring built parts, etc)
        this.onFormViewCreated();
        // Runs on every view creation, after the subclass hook and before either the
        // initialization or the restoration branch.
        this.doAfterFormViewCreated();

        if (!initialized) {
            initialized = true;
            this.onFormInitialization();
            this.openFirstEmptyUnit();
        } else {
            this.onFormRestoration();
        }
    }

    protected void doAfterFormViewCreated() {
        if (formUnits != null) {
            for (int i = 0, size = formUnits.length; i < size; i++) {
                BaseCollapsibleUnit unit = formUnits[i];
                // Only units reporting isAutoSelectValue are asked to pick a value.
                if (unit != null && unit.isAutoSelectValue())
                    unit.autoSelectValue();
            }
        }
    }

    /**
     * Sobreescribir para realizar la inicialización del formulario
     */
    protected void onFormViewCreated() {
    }

    /**
     * Sobreescribir para realizar la inicialización del formulario
     */
    protected void onFormInitialization() {
    }

    /**
     * Sobreescribir para realizar la restauración del estado del formulario (si es necesario).
     */
    protected void onFormRestoration() {
    }

    protected void openFirstEmptyUnit() {
        if (formUnits != null) {
            boolean openedFirstEmptyUnit = false;

            // Stops at the first required unit whose current value is null and opens only that
            // one; optional units and null slots are skipped. For units [optional empty, required
            // filled, required empty, required empty], the third is opened. If every required unit
            // has a value, none is opened.
            for (int i = 0, size = formUnits.length; i < size && !openedFirstEmptyUnit; i++) {
                BaseCollapsibleUnit unit = formUnits[i];
                if (unit != null && !unit.isOptional()) {
                    Object value = unit.getCurrentValue();
                    if (value == null) {
                        openedFirstEmptyUnit = true;

                        unit.open();
                    }
                }
            }
        }
    }

    protected void openFirstUnit() {
        if (formUnits != null) {
            int size = formUnits.length;
            if (size > 0) {
                // Looks only at index 0. An empty array or a null first slot opens nothing, even
                // if later units exist.
                BaseCollapsibleUnit unit = formUnits[0];
                if (unit != null) {
                    unit.open();
                }
            }
        }
    }

    // ==============================================================================================
    // Unidad de formulario
    // ==============================================================================================


    @Override
    public void onOpening(BaseCollapsibleUnit unit) {
    }

    @Override
    public void onClosing(BaseCollapsibleUnit unit) {
        // Se oculta el teclado cuando se cierra una unidad
        this.closeKeyboard();
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
    }

    // ==============================================================================================
    // Traducciones
    // ==============================================================================================


    @Override
    public String getSubtitle(Resources resources) {
        // A null subtitle makes BaseNavigableActivity show the title alone.
        return null;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        // Overrides BaseOperationFragment's false, so form screens ask for confirmation before
        // closing.
        return true;
    }

}
