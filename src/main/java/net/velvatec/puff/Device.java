/*
 * One Room row per device, keyed by a uid the caller supplies rather than one the database
 * generates. It holds the latest reading, the running totals, the signal, the session, and a name
 * and info string. Each of the name and info has its own timestamp, which DeviceDao's guarded
 * updates compare against.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
class Device {
    @PrimaryKey(autoGenerate = false)
    public long uid;
    public long LastValue;
    public long LastTime;
    public long TotalRecords;
    public long TotalWeight;
    public int rssi;
    public int team;
    public int session;
    public int ctrl;
    public long InfoTime;
    public String InfoString;
    public String Name;
    public long NameTime;
    public String tags;
    public long MinWeight;
    public long NominalWeight;
    public long MaxWeight;
}
