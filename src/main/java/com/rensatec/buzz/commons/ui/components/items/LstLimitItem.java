/*
 * Declares a BaseItem subtype that adds no members of its own.
 */
package com.rensatec.buzz.commons.ui.components.items;

import com.rensatec.buzz.commons.ui.base.BaseItem;

public class LstLimitItem extends BaseItem {
}
