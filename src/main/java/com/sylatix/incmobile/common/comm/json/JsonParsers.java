/*
 * Pairs the Gson registered in an operation context with typed parsing. Each forContext call
 * builds a new wrapper, so all Gson configuration lives in the context attribute and nothing is
 * shared between calls.
 */
package com.sylatix.incmobile.common.comm.json;

import com.google.gson.Gson;
import com.sylatix.incmobile.common.comm.http.OperationContext;

/**
 * Parses JSON with the Gson instance registered in an operation context.
 */
public final class JsonParsers {

    private final Gson gson;

    private JsonParsers(Gson gson) {
        this.gson = gson;
    }

    /**
     * Returns a parser using the Gson registered in the given context.
     *
     * @param context The operation context
     * @return The parser
     */
    public static JsonParsers forContext(OperationContext context) {
        // The Gson must be registered in the context under its class as the key.
        return new JsonParsers(context.getAttribute(Gson.class));
    }

    /**
     * Parses the given JSON text into an instance of the given type.
     *
     * @param json The JSON text
     * @param type The type to parse into
     * @param <T>  The type to parse into
     * @return The parsed object
     */
    public final <T> T parse(String json, Class<T> type) {
        // The target is a Class, so generic types such as a parameterized List cannot be expressed
        // through this method.
        return gson.fromJson(json, type);
    }
}
