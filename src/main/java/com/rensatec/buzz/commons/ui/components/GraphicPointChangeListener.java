package com.rensatec.buzz.commons.ui.components;

/**
 * Interface receiving the notifications about graphic point happens.
 */
public interface GraphicPointChangeListener {
    /**
     * Notifies the overall visual mode was changed.
     */
    void visualModeChanged();

    /**
     * Notifies stock point was changed (new stock point selected).
     */
    void stockPointChanged();
}
