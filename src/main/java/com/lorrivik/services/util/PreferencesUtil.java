/*
 * Stores and reads arbitrary serializable objects in a java.util.prefs node as byte arrays, under
 * keys derived from a preference name; get and put must derive the key the same way for a stored
 * value to be found again.
 */
package com.lorrivik.services.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesUtil {
    public static Object get(final Preferences preferences, final String preferenceName) {
        try {
            // The name plus a fixed suffix is hashed into a name-based UUID string, so any name
            // length or character set maps to a fixed-length key.
            String key = preferenceName + "4.0";
            key = UUID.nameUUIDFromBytes(key.getBytes()).toString();
            final byte[] obj = preferences.getByteArray(key, new byte[0]);
            // A missing key yields the empty default; throwing here lets the catch below turn
            // absence, unreadable data and runtime errors alike into a null result.
            if (obj.length == 0) {
                throw new FileNotFoundException();
            }
            final ByteArrayInputStream bais = new ByteArrayInputStream(obj);
            final ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static void put(final Preferences preferences, final String preferenceName, final Object object) throws IllegalArgumentException {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A non-serializable object fails here with an IOException, which is only printed, so
            // nothing is stored.
            oos.writeObject(object);

            String key = preferenceName + "4.0";
            key = UUID.nameUUIDFromBytes(key.getBytes()).toString();
            preferences.putByteArray(key, baos.toByteArray());
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static void clear(final Preferences preferences) {
        try {
            preferences.clear();
        } catch (final BackingStoreException e) {
            e.printStackTrace();
        }
    }
}
