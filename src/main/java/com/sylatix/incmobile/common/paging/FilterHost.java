/*
 * Lets a view set, read and remove the load filters of a list, each filter looked up by its class.
 */
package com.sylatix.incmobile.common.paging;

import com.sylatix.incmobile.common.cache.loader.LoadKey;

public interface FilterHost {
    public <F extends LoadKey> void removeFilter(Class<F> filterClass);

    public <F extends LoadKey> void putFilter(Class<F> filterClass, F filter);

    public <F extends LoadKey> F getFilter(Class<F> filterClass);
}
