/*
 * Keeps one process-wide Realm handle, created by the first with() call, and offers refresh,
 * delete-all and time-sorted queries over saved items. Every with() overload builds the instance
 * only when none exists, so later calls get the same controller whatever context is passed.
 * getInstance() returns null until some with() call has run.
 */
package com.dorvanex.intadownload.intadownload3_realm;

import android.app.Activity;
import android.app.Application;
import androidx.fragment.app.Fragment;

import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class intadownload3_RealmController {

    private static intadownload3_RealmController instance;
    private final Realm realm;

    /**
     * Realm.init must run before getDefaultInstance, and the handle taken here serves every later
     * query and write through this controller.
     */
    public intadownload3_RealmController(Application application) {
        Realm.init(application);
        realm = Realm.getDefaultInstance();
    }

    /**
     * The fragment must be attached when this first creates the instance, since it reaches the
     * Application through getActivity().
     */
    public static intadownload3_RealmController with(Fragment fragment) {
        if (instance == null) {
            instance = new intadownload3_RealmController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static intadownload3_RealmController with(Activity activity) {
        if (instance == null) {
            instance = new intadownload3_RealmController(activity.getApplication());
        }
        return instance;
    }

    public static intadownload3_RealmController with(Application application) {
        if (instance == null) {
            instance = new intadownload3_RealmController(application);
        }
        return instance;
    }

    public static intadownload3_RealmController getInstance() {

        return instance;
    }

    public Realm getRealm() {

        return realm;
    }

    //Refresh the realm instance
    public void refresh() {

        realm.refresh();
    }

    //clear all objects from intadownload3_ItemSave.class
    public void clearAll() {

        // Realm accepts writes only inside a transaction, so the delete of every saved item sits
        // between begin and commit.
        realm.beginTransaction();
        realm.delete(intadownload3_ItemSave.class);
        realm.commitTransaction();
    }

    //find all objects in the intadownload3_ItemSave.class, newest first
    public RealmResults<intadownload3_ItemSave> getAllItemSave() {

        // The results are a live Realm query, so callers holding them see later inserts and
        // deletes without querying again.
        return realm.where(intadownload3_ItemSave.class).findAllSorted("time", Sort.DESCENDING);
    }
}
