/*
 * Converts a BudgetSnapshot to and from a JSON object whose field names are rule keys. Writing
 * emits one field per entry, with each value serialized through the context. Reading walks the
 * object's fields and picks the target class from the key: eight purchase keys become ValueLimit,
 * internationalPurchase a CountryRule, timeOfDay a TimeRestrictionRule, budgetSpendCat a
 * CategoryList and totalSpend a TotalSpendLimit. Any other key is dropped.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public final class PurchaseMapAdapter implements JsonSerializer<BudgetSnapshot>, JsonDeserializer<BudgetSnapshot> {

    @Override
    public final JsonElement serialize(final BudgetSnapshot obj, final Type type, final JsonSerializationContext context) {
        final JsonObject object = new JsonObject();
        for (final BudgetSnapshot.Entry entry : obj.getEntries()) {
            // Gson serializes each value by its runtime class, so a ValueLimit and a CountryRule
            // each write their own fields.
            object.add(entry.getKey(), context.serialize(entry.getValue()));
        }
        return object;
    }

    @Override
    public final BudgetSnapshot deserialize(final JsonElement je, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        // An empty JSON object gives an empty snapshot.
        final BudgetSnapshot map = new BudgetSnapshot();

        // The cast assumes a JSON object; an array or primitive here raises ClassCastException
        // rather than JsonParseException.
        for (Map.Entry<String, JsonElement> element : ((JsonObject) je).entrySet()) {
            final String key = element.getKey();
            // Adding a new rule key needs a branch here as well as its class. Without a branch the
            // field is skipped on read, even though serialize still writes it.
            if ("largePurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("internetOrPhonePurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("atmPurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("withCashbackPurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("posPurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("ecomPurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("motoPurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("paypassPurchase".equals(key)) {
                final ValueLimit vr = context.deserialize(element.getValue(), ValueLimit.class);
                map.addEntry(key, vr);
            } else if ("internationalPurchase".equals(key)) {
                final CountryRule cr = context.deserialize(element.getValue(), CountryRule.class);
                map.addEntry(key, cr);
            } else if ("timeOfDay".equals(key)) {
                final TimeRestrictionRule tr = context.deserialize(element.getValue(), TimeRestrictionRule.class);
                map.addEntry(key, tr);
            } else if ("budgetSpendCat".equals(key)) {
                final CategoryList cl = context.deserialize(element.getValue(), CategoryList.class);
                map.addEntry(key, cl);
            } else if ("totalSpend".equals(key)) {
                final TotalSpendLimit sl = context.deserialize(element.getValue(), TotalSpendLimit.class);
                map.addEntry(key, sl);
            }

        }
        return map;
    }
}
