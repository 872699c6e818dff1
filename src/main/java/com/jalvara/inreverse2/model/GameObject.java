/*
 * Realm model of one saved host game keyed by sessionId, holding its name, date, waveform preview,
 * host audio bytes, split offsets, sender and guest rounds; Lombok generates the annotated
 * accessors.
 */
package com.jalvara.inreverse2.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class GameObject extends RealmObject {
    @PrimaryKey
    @Getter
    @Setter
    private String sessionId;

    @Required
    @Getter
    @Setter
    private String pathToAudio;

    @Required
    @Getter
    @Setter
    private Date date;

    @Setter
    private String name;

    @Required
    @Getter
    @Setter
    private byte[] byteWaveForm;

    @Required
    @Setter
    private byte[] hostRecord;

    @Required
    @Getter
    @Setter
    private RealmList<Integer> hostSplits;

    @Getter
    @Setter
    public String receivedFrom;

    /**
     * Not persisted; when set, getName returns it in place of the stored name.
     */
    @Ignore
    public String updatedName;


    @Getter
    private RealmList<GuestGameObject> guestGames;

    /**
     * Creates the list on first use, so a game stored without guests can still take one.
     */
    public void addGuestGame(GuestGameObject guestGameObject) {
        if (guestGames == null) {
            guestGames = new RealmList<>();
        }
        guestGames.add(guestGameObject);
    }

    public String getName() {
        if (updatedName != null) {
            return updatedName;
        }
        return this.name;
    }

    public byte[] getHostAudio() {
        return hostRecord;
    }
}
