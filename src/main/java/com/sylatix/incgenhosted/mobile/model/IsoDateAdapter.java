/*
 * Gson adapter that reads and writes java.util.Date as UTC timestamps in one fixed pattern. Both
 * directions share one SimpleDateFormat, and the private methods are synchronized because that
 * class is not thread-safe.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class IsoDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    private final SimpleDateFormat formatter;

    @Override
    public final JsonElement serialize(final Date obj, final Type type, final JsonSerializationContext context) {
        return formatDate(obj);
    }

    @Override
    public final Date deserialize(final JsonElement je, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        return parseDate(je);
    }

    public IsoDateAdapter() {
        // The Z is a quoted literal, not a zone pattern, so only text ending in the letter Z
        // parses; fractional seconds or a numeric offset such as +02:00 fail. Setting UTC keeps
        // that literal accurate on output and reads parsed fields as UTC. Non-lenient parsing
        // rejects out-of-range fields such as month 13 instead of rolling them over.
        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatter.setLenient(false);
    }

    private synchronized Date parseDate(final JsonElement je) throws JsonParseException {
        final String string = je.getAsString();
        if (string == null) {
            return null;
        }
        try {
            return formatter.parse(string);
        } catch (ParseException pe) {
            throw new JsonParseException("Failed to parse date element [" + je + "]", pe);
        }
    }

    private synchronized JsonElement formatDate(final Date obj) {
        return new JsonPrimitive(formatter.format(obj));
    }
}
