/*
 * Keeps cookies in a concurrent map keyed by name@domain and, once load has opened a private
 * preferences file, mirrors cookies whose key matches a loaded entry into it as hex-encoded Java
 * serialization. addCookie, clear and clearExpired update memory and preferences together, while
 * removeUnmatchedCookies touches memory only. Until load runs with a non-empty list the store
 * works purely in memory, so load must come before any cookie is meant to be saved.
 */
package com.sylatix.incmobile.common.comm.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Extends {@link org.apache.http.client.CookieStore} with persistence.
 */
public final class PersistentCookieStore implements CookieStore {

    /**
     * Properties
     */
    private Set<String> domains = new HashSet<String>();
    /**
     * A non-null value is the only marker that persistence is on; it is set once, in load.
     */
    private SharedPreferences preferences;
    /**
     * ConcurrentHashMap lets request threads add cookies while other threads iterate, and lets
     * clearExpired and removeUnmatchedCookies remove entries during their own iteration.
     */
    private final ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    /**
     * Loads cookies from persistent storage if available and sets up internal data structures to prepare for
     * persistence.
     *
     * @param context The application context
     */
    public final void load(Context context, Collection<String> domains) {
        // Remember persistence domains
        this.domains.addAll(domains);

        // Load persistent cookies if available
        if (!isPersistenceEnabled() && domains != null && domains.size() > 0) {
            // Only the first load with a non-empty list opens the file; from here on
            // isPersistenceEnabled is true, so later calls only extend domains.
            preferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
            Map<String, ?> persistedCookies = preferences.getAll();
            if (persistedCookies != null && persistedCookies.size() > 0) {
                for (Map.Entry<String, ?> entry : persistedCookies.entrySet()) {
                    // Stored values are the hex strings written by addCookie; any that fail to
                    // decode come back null and are skipped, while their preferences entries stay.
                    Cookie cookie = deserializeCookie((String) entry.getValue());
                    if (cookie != null) {
                        cookies.put(entry.getKey(), cookie);
                    }
                }
                // Runs after preferences is set, so expired cookies are dropped from the file as
                // well as from memory.
                clearExpired(new Date());
            }
        }
    }

    /**
     * Keys are name@domain, and the entries given to load() are cookie names, so a key matches
     * by its start.
     */
    private boolean matchesDomain(String key) {
        for (String domain : domains) {
            // For example, with the entry session, the key session@host matches, while sid@host
            // does not.
            if (key.startsWith(domain)) return true;
        }
        return false;
    }

    /**
     * Whether persistence is enabled or not.
     *
     * @return If persistence is enabled.
     */
    private boolean isPersistenceEnabled() {
        return this.preferences != null;
    }

    /**
     * Adds or removes cookie.
     *
     * @param cookie The cookie to add or remove.
     */
    @Override
    public final void addCookie(Cookie cookie) {
        // Name and domain form the key, so a cookie with the same name and domain replaces the
        // earlier one even when its path differs.
        String key = cookie.getName() + "@" + cookie.getDomain();
        // A server deletes a cookie by sending it already expired, so that case removes the key
        // instead of storing it.
        if (!cookie.isExpired(new Date())) {
            // Add in memory
            this.cookies.put(key, cookie);

            // Add persistent
            if (isPersistenceEnabled() && matchesDomain(key)) {
                // commit writes synchronously on the calling thread; only keys matching a loaded
                // entry are persisted.
                SharedPreferences.Editor prefsWriter = preferences.edit();
                prefsWriter.putString(key, serializeCookie(cookie));
                prefsWriter.commit();
            }
        } else {
            // Remove in memory
            this.cookies.remove(key);

            // Remove persistent
            if (isPersistenceEnabled()) {
                // Removal from the file is not limited to matching keys.
                SharedPreferences.Editor prefsWriter = preferences.edit();
                prefsWriter.remove(key);
                prefsWriter.commit();
            }
        }
    }


    @Override
    public final void clear() {
        // Clear in memory
        cookies.clear();

        // Clear persistent
        if (isPersistenceEnabled()) {
            SharedPreferences.Editor editor = preferences.edit();
            // Empties the whole preferences file, not only the keys this instance wrote.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Removes cookies that doesn't match any of the specified domains.
     */
    public final void removeUnmatchedCookies() {
        // Iterating the ConcurrentHashMap key set while removing is allowed; the preferences file
        // is left as is, so removed cookies reappear when load next reads it.
        for (String key : this.cookies.keySet()) {
            if (!matchesDomain(key)) {
                this.cookies.remove(key);
            }
        }
    }

    @Override
    public final boolean clearExpired(Date date) {
        // Clear persistent and in memory
        boolean cleared = false;
        // One editor collects all removals and commits once at the end rather than once per
        // cookie.
        SharedPreferences.Editor prefsWriter = isPersistenceEnabled() ? preferences.edit() : null;
        Set<Map.Entry<String, Cookie>> entries = cookies.entrySet();
        for (Map.Entry<String, Cookie> entry : entries) {
            String key = entry.getKey();
            Cookie cookie = entry.getValue();
            if (cookie.isExpired(date)) {
                cookies.remove(key);
                if (prefsWriter != null) {
                    prefsWriter.remove(key);
                }
                cleared = true;
            }
        }

        if (prefsWriter != null) {
            prefsWriter.commit();
        }

        // True when at least one cookie had expired at date.
        return cleared;
    }

    @Override
    public final List<Cookie> getCookies() {
        // Returns a snapshot copy, so callers may keep or modify it without affecting the store.
        return new ArrayList<Cookie>(cookies.values());
    }

    /**
     * Serializes the specified cookie to a format suitable for persistent storage.
     *
     * @param cookie The cookie to serialize
     * @return The serialized cookie
     */
    private static String serializeCookie(Cookie cookie) {
        // Fields are written in a fixed order that deserializeCookie reads back, so any change
        // must be made in both.
        String serialized = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(cookie.getName());
            oos.writeObject(cookie.getValue());
            oos.writeObject(cookie.getComment());
            oos.writeObject(cookie.getDomain());
            oos.writeObject(cookie.getExpiryDate());
            oos.writeObject(cookie.getPath());
            oos.writeInt(cookie.getVersion());
            oos.writeBoolean(cookie.isSecure());
            oos.flush();
            // toHex gives two characters per byte so the bytes fit in a preferences string.
            serialized = toHex(baos.toByteArray());
        } catch (Exception e) {
            // Soft error, ignore and continue
        }
        return serialized;
    }

    /**
     * Deserializes a cookie.
     *
     * @param str The string to parse as cookie
     * @return The parsed cookie
     */
    private static Cookie deserializeCookie(String str) {
        BasicClientCookie cookie = null;
        try {
            // Two hex characters make one byte, for example 1f gives (1 << 4) + 15 = 31; an odd
            // trailing character is dropped by the integer division.
            byte[] bytes = new byte[str.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (
                        (Character.digit(str.charAt(i * 2), 16) << 4)
                                + Character.digit(str.charAt(i * 2 + 1), 16)
                );
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            String name = (String) ois.readObject();
            String value = (String) ois.readObject();
            // Reads follow serializeCookie's write order exactly; any mismatch or malformed input
            // throws, and the catch turns that into a null result.
            cookie = new BasicClientCookie(name, value);
            cookie.setComment((String) ois.readObject());
            cookie.setDomain((String) ois.readObject());
            cookie.setExpiryDate((Date) ois.readObject());
            cookie.setPath((String) ois.readObject());
            cookie.setVersion(ois.readInt());
            cookie.setSecure(ois.readBoolean());
        } catch (Exception e) {
            // Soft error, ignore and continue
            cookie = null;
        }
        return cookie;
    }

    /*
     * Hex utilities
     */
    private static String toHex(byte[] value) {
        StringBuilder result = new StringBuilder(value.length * 2);
        for (byte b : value) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 and prints
            // ff; values below 16 get a leading zero, so 10 prints 0a and each byte always takes
            // two characters.
            int n = b & 0xFF;
            if (n < 0x10) result.append('0');
            result.append(Integer.toHexString(n));
        }
        return result.toString();
    }
}
