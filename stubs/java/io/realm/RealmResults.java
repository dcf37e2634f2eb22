/*
 * Stand-in for Realm's RealmResults (see Realm.java): live, as Realm's are; each read sees the
 * Realm's objects as they are now, sorted by the field that the query named.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Comparator<E> comparator;

    RealmResults(Realm realm, Class<E> clazz, String fieldName, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        final Field field = field(clazz, fieldName);
        final Comparator<Comparable<Object>> values = Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder());
        Comparator<E> ascending = (a, b) -> values.compare(value(field, a), value(field, b));
        comparator = sortOrder == Sort.ASCENDING ? ascending : ascending.reversed();
    }

    public int size() {
        return realm.all(clazz).size();
    }

    public E get(int location) {
        List<E> list = realm.all(clazz);
        list.sort(comparator);
        return list.get(location);
    }

    private static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + clazz.getName());
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> value(Field field, Object object) {
        try {
            return (Comparable<Object>) field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
