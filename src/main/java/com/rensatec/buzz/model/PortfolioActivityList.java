/*
 * Ordered, growable collection of PortfolioActivity entries backed by a Vector. addActivity
 * appends entries and silently drops nulls. Entries are read back by position or as fresh copies,
 * and clearData removes them all at once.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class PortfolioActivityList {
    private Vector<PortfolioActivity> assetList = new Vector<PortfolioActivity>();

    public int getCount() {
        return assetList.size();
    }

    /**
     * Returns null for any position at or beyond the end; for example, position 3 on a two-entry
     * list gives null. A negative position reaches Vector.elementAt, which throws.
     */
    @CheckForNull
    public PortfolioActivity elementAt(int position) {
        PortfolioActivity asset = null;

        if (position < assetList.size()) {
            asset = assetList.elementAt(position);
        }

        return asset;
    }

    /**
     * PortfolioActivity does not override equals, so this matches by identity and returns -1 when
     * the entry is absent.
     */
    public int getActivityPosition(PortfolioActivity portfolioActivity) {
        return assetList.indexOf(portfolioActivity);
    }

    public void addActivity(PortfolioActivity portfolioActivity) {
        if (portfolioActivity != null) {
            assetList.addElement(portfolioActivity);
        }
    }

    public void clearData() {
        assetList.removeAllElements();
    }

    /**
     * The copied list is never null, so this always returns an array, of length zero when the
     * collection is empty.
     */
    @CheckForNull
    public PortfolioActivity[] getPortfolioActivities() {
        PortfolioActivity[] assets = null;

        ArrayList<PortfolioActivity> list = this.getPorfolioActivityList();
        if (list != null) {
            assets = new PortfolioActivity[list.size()];
            list.toArray(assets);
        }

        return assets;
    }

    /**
     * Builds a new ArrayList on every call, so changes to it do not affect this collection.
     */
    public ArrayList<PortfolioActivity> getPorfolioActivityList() {
        ArrayList<PortfolioActivity> list = new ArrayList<PortfolioActivity>();

        for (PortfolioActivity asset : assetList) {
            list.add(asset);
        }

        return list;
    }

}
