package com.jalvara.inreverse2.model;

import io.realm.RealmResults;

/**
 * Receives the Realm query results of stored games once loaded.
 */
public interface InreverseChangeListener {
    void onChange(RealmResults<GameObject> results);
}
