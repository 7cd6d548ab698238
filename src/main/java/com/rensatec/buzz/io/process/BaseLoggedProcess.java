/*
 * Adds no behavior; its constructors only pass an optional parent through.
 */
package com.rensatec.buzz.io.process;

public abstract class BaseLoggedProcess extends BaseProcess {

    public BaseLoggedProcess() {

    }

    public BaseLoggedProcess( BaseProcess parent ) {

        super(parent);
    }
}
