/*
 * Stand-in for Realm's Java library (io.realm), which needs native code built only for Android
 * devices and a bytecode step. It keeps the objects in memory, writes them to a file in the app's
 * files folder at each commit (Java serialization) and reads them back when first opened.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static File defaultFile;
    private static Realm defaultInstance;

    private final File file;
    private final List<RealmObject> objects = new ArrayList<>();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();

    public static synchronized void init(Context context) {
        defaultFile = new File(context.getFilesDir(), "default.realm");
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultFile == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        if (defaultInstance == null || !defaultInstance.file.equals(defaultFile)) {
            defaultInstance = new Realm(defaultFile);
        }
        return defaultInstance;
    }

    @SuppressWarnings("unchecked")
    private Realm(File file) {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                objects.addAll((List<RealmObject>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            for (RealmObject object : objects) {
                object.realm = this;
            }
        }
    }

    /**
     * Does nothing here, since every caller shares one in-memory list; in Realm, refresh moves the
     * instance to the latest committed data.
     */
    public void refresh() {
    }

    /**
     * Does nothing in this stub, so writes work without a transaction; in Realm, copyToRealm,
     * delete and other writes throw IllegalStateException unless beginTransaction was called
     * first.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(objects));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        for (RealmChangeListener<Realm> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        objects.removeIf(clazz::isInstance);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        object.realm = this;
        objects.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    void remove(RealmObject object) {
        objects.remove(object);
    }

    boolean holds(RealmObject object) {
        return objects.contains(object);
    }

    <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<E> list = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) {
                list.add(clazz.cast(object));
            }
        }
        return list;
    }
}
