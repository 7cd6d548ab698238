/*
 * Exposes the BaseProcess that backs the implementing component.
 */
package com.rensatec.buzz.commons.ui.base;

import com.rensatec.buzz.io.process.BaseProcess;

public interface IBaseProcess {

    BaseProcess getProcess();
}
