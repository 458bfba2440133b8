/*
 * Fixed-size cache of ScheduleWeight records keyed by mac and a validity window, filled from
 * scheduleWeightDao on a miss. getWeightAndTag returns a copy on a hit. When the database has no
 * record it returns default weights without caching them. Otherwise it stores the record in a slot
 * whose mac is 0 or evicts one. clearAll replaces every slot with a new object.
 */
package net.velvatec.puff;

public class WeightAndTagCache  {
    private ScheduleWeight buf[];
    private int MAX;
    private static final String TAG = "Puff WeightAndTagCache";

    public WeightAndTagCache(int how_many){
        MAX = how_many;
        buf = new ScheduleWeight[how_many];
        for (int i=0;i<MAX;i++) {
            buf[i] = new ScheduleWeight();   //create objects, assign reference
        }
    }

    public ScheduleWeight  getWeightAndTag(AppDatabase db, long mac, long seq_time) {
        for (int i=0;i<MAX;i++) {
            // A hit needs the same mac and seq_time in the half-open window; the copy keeps
            // callers from changing the cached entry's fields.
            if (buf[i].mac==mac && seq_time >= buf[i].execFrom && seq_time < buf[i].execTo) {
                ScheduleWeight i_tag = new ScheduleWeight();
                i_tag.mac = buf[i].mac;
                i_tag.execFrom = buf[i].execFrom;
                i_tag.execTo   = buf[i].execTo;
                i_tag.minWeight = buf[i].minWeight;
                i_tag.nominalWeight = buf[i].nominalWeight;
                i_tag.maxWeight = buf[i].maxWeight;
                i_tag.tags = buf[i].tags;
                return i_tag;
            }
        }

        ScheduleWeight tag = db.scheduleWeightDao().get(mac, seq_time);
        if (tag==null) {
            //create a default ScheduleWeight
            ScheduleWeight i_tag = new ScheduleWeight();
            i_tag.mac = mac;
            i_tag.execFrom = 0L;
            i_tag.execTo = 0L;
            i_tag.minWeight = GlobeFunc.DEFAULT_MIN_WEIGHT;
            i_tag.nominalWeight = GlobeFunc.DEFAULT_NOMINAL_WEIGHT;
            i_tag.maxWeight = GlobeFunc.DEFAULT_MAX_WEIGHT;
            i_tag.tags = "";
            return i_tag;
        } else {
            for (int i = 0; i < MAX; i++) {
                if (buf[i].mac == 0) {  //find an empty slot,reuse it.
                    buf[i] = tag;
                    return tag;
                }
            }
            int slot = 0;
            long max_delta = 0;
            // Eviction picks the slot whose execFrom lies furthest before seq_time; with no
            // positive gap, slot 0 is replaced.
            for (int i = 0; i < MAX; i++) {
                long _delta = seq_time - buf[i].execFrom;
                if (_delta > max_delta) {
                    slot = i;
                    max_delta = _delta;
                }
            }
            buf[slot] = tag;
            return tag;
        }
    }

    public void clearAll(){
        for (int i=0;i<MAX;i++) {
            // New objects, since a record handed out on a miss is also the cached one.
            buf[i] = new ScheduleWeight();
        }
    }
}
