// Stand-in for Realm Java's RealmChangeListener (io.realm): told on its Looper thread when results are loaded or change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
