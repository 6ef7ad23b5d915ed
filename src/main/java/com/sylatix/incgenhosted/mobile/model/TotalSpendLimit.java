/*
 * A ValueLimit subtype whose copy and clone both delegate to the parent's copyLimit and cast the
 * result to TotalSpendLimit, so the two return the same kind of copy.
 */
package com.sylatix.incgenhosted.mobile.model;

public class TotalSpendLimit extends ValueLimit
{
    private static final long serialVersionUID = 6966712825719360033L;

    public TotalSpendLimit() {
    }

    @Override
    public final BaseModel copy() {
        return (TotalSpendLimit)super.copyLimit();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (TotalSpendLimit)super.copyLimit();
    }

    // Creates a new limit labelled "totalSpend"; the argument is not used
    public TotalSpendLimit(byte marker) {
        super((byte) 0);
        setLabel("totalSpend");
    }
}
