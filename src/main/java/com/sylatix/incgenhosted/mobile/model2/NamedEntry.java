/*
 * Holds a key, label and sort key that are set only in the constructor. Equality and hashCode use
 * the key alone, and toString returns the label for display. PriorityComparator orders entries by
 * sort key but always puts the entry whose key equals preferredKey ahead of the others.
 */
package com.sylatix.incgenhosted.mobile.model2;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Represents a named entry.
 * Only the key determines identity.
 */
public final class NamedEntry implements Serializable
{


    /**
     * Serial number.
     */
    private static final long serialVersionUID = -1815728943613866144L;



    public String getKey()
    {
        return key;
    }

    public String getLabel() { return label;}

    public String getSortKey() { return sortKey;}


    @Override
    public String toString ()
    {
        return label;
    }

    @Override
    public boolean equals (Object o)
    {
        // The key must be non-null. Two entries with the same key are equal even when their labels
        // differ.
        return this == o || o instanceof NamedEntry && key.equals(((NamedEntry)o).key);
    }

    @Override
    public int hashCode ()
    {
        return key.hashCode();
    }









    private String key, label, sortKey;



    public NamedEntry (String key, String label, String sortKey)
    {
        this.key = key;
        this.label = label;
        this.sortKey = sortKey;
    }



    /**
     * Sort comparator.
     * Sorts entries by sort key, however the entry with the given key is listed first.
     */
    public static final class PriorityComparator implements Comparator
    {

        private String preferredKey;

        public PriorityComparator (String preferredKey)
        {
            this.preferredKey = preferredKey;
        }

        @Override
        public int compare (Object o1, Object o2)
        {
            // Both arguments must be NamedEntry instances, otherwise the casts throw
            // ClassCastException.
            NamedEntry e1 = (NamedEntry) o1;
            NamedEntry e2 = (NamedEntry) o2;

            // With preferredKey "B", entry A (sort key "1") against B (sort key "2") returns 1, so
            // B comes first. Equal keys give 0 even when the sort keys differ, and a null
            // preferredKey leaves plain sort-key order.
            if (e1.key.equals(e2.key))
                return 0;
            else if (e1.key.equals(preferredKey))
                return -1;
            else if (e2.key.equals(preferredKey))
                return 1;
            else
                return e1.sortKey.compareTo(e2.sortKey);
        }

    }

}
