/*
 * Reads a JSON array as SpendingCategory[] through the Gson context, so each element uses that
 * type's own mapping, and wraps the array in a CategorySpending.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class OfferArrayDeserializer implements JsonDeserializer<CategorySpending> {

    @Override
    public final CategorySpending deserialize(final JsonElement je, final Type t, final JsonDeserializationContext context)
            throws JsonParseException {
        SpendingCategory[] categories = context.deserialize(je, SpendingCategory[].class);
        return new CategorySpending(categories);
    }
}
