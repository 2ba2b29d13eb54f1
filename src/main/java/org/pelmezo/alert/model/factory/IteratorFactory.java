package org.pelmezo.alert.model.factory;

import android.content.Context;

import org.pelmezo.alert.model.ScheduleIterator;

/**
 * Creates a schedule iterator for some context.
 */
public interface IteratorFactory {

    /**
     * Returns a schedule iterator built with the given context.
     */
    ScheduleIterator createIterator(Context context);
    
}
