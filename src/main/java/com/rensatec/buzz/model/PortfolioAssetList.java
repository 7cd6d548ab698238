/*
 * Ordered collection of PortfolioAsset entries backed by a Vector, with the same contract as the
 * activity list. addAsset skips nulls, elementAt returns null past the end, clearData empties the
 * collection, and both bulk getters return fresh copies.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class PortfolioAssetList {

    private Vector<PortfolioAsset> assetList = new Vector<PortfolioAsset>();

    public int getCount() {
        return assetList.size();
    }

    @CheckForNull
    public PortfolioAsset elementAt(int position) {
        PortfolioAsset asset = null;

        if (position < assetList.size()) {
            asset = assetList.elementAt(position);
        }

        return asset;
    }

    /**
     * PortfolioAsset does not override equals, so this matches by identity and returns -1 when the
     * asset is absent.
     */
    public int getAssetPosition(PortfolioAsset asset) {
        return assetList.indexOf(asset);
    }

    public void addAsset(PortfolioAsset asset) {
        if (asset != null) {
            assetList.addElement(asset);
        }
    }

    public void clearData() {
        assetList.removeAllElements();
    }

    /**
     * Always returns an array, because the copied list is never null; an empty collection gives a
     * zero-length array.
     */
    @CheckForNull
    public PortfolioAsset[] getPortfolioAssets() {
        PortfolioAsset[] assets = null;

        ArrayList<PortfolioAsset> list = this.getPorfolioAssetList();
        if (list != null) {
            assets = new PortfolioAsset[list.size()];
            list.toArray(assets);
        }

        return assets;
    }

    public ArrayList<PortfolioAsset> getPorfolioAssetList() {
        ArrayList<PortfolioAsset> list = new ArrayList<PortfolioAsset>();

        for (PortfolioAsset asset : assetList) {
            list.add(asset);
        }

        return list;
    }

}
