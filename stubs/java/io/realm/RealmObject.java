/*
 * Stand-in for Realm's RealmObject (see Realm.java): the stored objects themselves, serialized
 * into the Realm's file; the link to their Realm is not.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    transient Realm realm;

    public final void deleteFromRealm() {
        realm.remove(this);
    }

    /** False once deleted from its Realm; an object never stored is valid. */
    public final boolean isValid() {
        return realm == null || realm.holds(this);
    }
}
