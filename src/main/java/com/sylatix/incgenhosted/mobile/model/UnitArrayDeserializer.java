/*
 * Reads a JSON array of category totals as CategorySpend[] through the Gson context and wraps it
 * in a SpendSummary. A null result becomes an empty array inside that constructor.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class UnitArrayDeserializer implements JsonDeserializer<SpendSummary> {

    @Override
    public final SpendSummary deserialize(final JsonElement je, final Type t, final JsonDeserializationContext context)
            throws JsonParseException {
        CategorySpend[] categories = context.deserialize(je, CategorySpend[].class);
        return new SpendSummary(categories);
    }
}
