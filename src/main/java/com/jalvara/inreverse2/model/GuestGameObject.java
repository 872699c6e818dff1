/*
 * Realm model of one guest round: random UUID key, save date, a name set by renaming, and the
 * reversed guest recording as bytes.
 */
package com.jalvara.inreverse2.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class GuestGameObject extends RealmObject {
    @PrimaryKey
    @Getter
    @Setter
    private String guestGameId;

    @Required
    @Getter
    @Setter
    private Date date;

    @Getter
    @Setter
    private String name;

    @Required
    @Setter
    public byte[] guestRecord;

    public byte[] getGuestRecord() {
        return guestRecord;
    }
}
