/*
 * Gson adapter that writes a CalendarDate as a JSON string and reads it back. Writing delegates to
 * CalendarDate.toIsoString and reading to CalendarDate.parse, so the text format is whatever those
 * two methods agree on. Register it for CalendarDate so both directions go through this class.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateOnlyAdapter implements JsonDeserializer<CalendarDate>, JsonSerializer<CalendarDate> {

    private final SimpleDateFormat formatter;

    @Override
    public final JsonElement serialize(final CalendarDate obj, final Type type, final JsonSerializationContext context) {
        return formatDate(obj);
    }

    @Override
    public final CalendarDate deserialize(final JsonElement je, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        return parseDate(je);
    }

    public DateOnlyAdapter() {
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setLenient(false);
    }

    /**
     * A NumberFormatException from CalendarDate.parse is rewrapped as JsonParseException, with the
     * offending element in the message, so Gson reports it as a JSON error. Other exceptions pass
     * through unchanged.
     */
    private synchronized CalendarDate parseDate(final JsonElement je) throws JsonParseException {
        final String string = je.getAsString();
        try {
            return CalendarDate.parse(string);
        } catch (NumberFormatException nfe) {
            throw new JsonParseException("Failed to parse date element [" + je + "]", nfe);
        }
    }

    private synchronized JsonElement formatDate(final CalendarDate obj) {
        return new JsonPrimitive(obj.toIsoString());
    }
}
