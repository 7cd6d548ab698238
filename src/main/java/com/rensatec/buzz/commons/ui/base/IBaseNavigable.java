/*
 * Declares the back icon id and title a navigable screen provides.
 */
package com.rensatec.buzz.commons.ui.base;

public interface IBaseNavigable {

    int getBackDrawableIconId();

    String getStringTitle();

}
