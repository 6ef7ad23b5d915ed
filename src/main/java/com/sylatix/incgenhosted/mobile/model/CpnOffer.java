/*
 * An entry built in code with id -1 and a given alias, which reports itself selected when its id
 * equals selectedCpn.
 */
package com.sylatix.incgenhosted.mobile.model;

public final class CpnOffer extends CpnBase {

    private static final long serialVersionUID = 2159514093160324597L;

    private long selectedCpn;

    public CpnOffer(final String alias) {
        setCpnId(-1);
        setAlias(alias);
        selectedCpn = -1;
    }

    public final long getSelectedCpn() {
        return selectedCpn;
    }

    /**
     * Both ids start at -1, so a freshly built offer returns true here.
     */
    public final boolean isSelected() {
        return getCpnId() == selectedCpn;
    }
}
