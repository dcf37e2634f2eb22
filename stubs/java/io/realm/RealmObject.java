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
        realm = null;
    }
}
