/*
 * Fixed-size cache of time spans that map a timestamp to a session and team number from the
 * schedule tables. getTeamSession first scans the slots for a span containing the timestamp. On a
 * miss it reads the ScheduleTime rows to find the session window and overwrites one slot. For a
 * non-zero session it then asks getScheduleTeam to locate the team in the ScheduleTeam schema.
 * Slots start as zero spans, which contain no timestamp, and clearAll returns them to that state.
 */
package net.velvatec.puff;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TeamSessionCache {
    /**
     * Slots are created once and rewritten in place; getTeamSession returns the slot object
     * itself, so a later miss that reuses the slot changes what an earlier caller holds.
     */
    private TeamSessionSpan buf[];
    private int MAX;
    private Context CONTEXT;
    private static final String TAG = "Puff TeamSessionCache";

    public TeamSessionCache(int how_many, Context context) {
        MAX = how_many;
        CONTEXT = context;
        buf = new TeamSessionSpan[how_many];
        for (int i=0;i<MAX;i++) {
            buf[i] = new TeamSessionSpan();   //create objects, assign reference
        }
    }
    public void clearAll(){
        for (int i=0;i<MAX;i++) {
            buf[i].TimeFrom=0;
            buf[i].TimeTo=0;
        }
    }

    public TeamSessionSpan getTeamSession(long timeStamp){

        for (int i=0;i<MAX;i++) {
            // Spans are half-open, so a timestamp equal to TimeTo does not match that slot.
            if ((timeStamp >= buf[i].TimeFrom) && (timeStamp < buf[i].TimeTo) ) {
                return buf[i];
            }
        }

        AppDatabase db = MyData.getDB(CONTEXT);
        List<ScheduleTime> oneday = db.scheduleTimeDao().getScheduleTime(timeStamp);
        // A null result returns without touching the cache; an empty list instead caches a zero
        // span with session 0 and team 0.
        if (oneday==null) {
            Log.v(TAG,"Session schedule not found");
            return null;
        }
        long delta;
        long TimeFrom=0;
        long TimeTo=0;
        int Session=0;  //none
        for (ScheduleTime item : oneday) {
            // Example: a timestamp 1 day 8h30m after execFrom gives delta 117,000,000 ms, days 1
            // and Mins 510; with window 480 to 960 minutes the span runs from execFrom+1 day+8h to
            // execFrom+1 day+16h.
            delta = timeStamp - item.execFrom;
            long ms_into_day = delta % 86400000L;
            long days = delta / 86400000L;
            int Mins = (int) (ms_into_day / 60 / 1000); //minutes into the current day of the schedule
            if (Mins >= item.hourMinFrom && Mins < item.hourMinTo) {
                Session = item.session;
                TimeFrom = item.execFrom + days*86400000L +  item.hourMinFrom*60*1000;
                TimeTo   = item.execFrom + days*86400000L +  item.hourMinTo*60*1000;
                // The span is clipped so it never reaches past the schedule row's own end.
                if(TimeTo>item.execTo)TimeTo=item.execTo;
                break;
            }
        }  //end of for

        //replacement
        int slot = 0;
        // The slot whose TimeFrom lies furthest before the new span is replaced; if no slot is
        // earlier, slot 0 is used.
        long max_delta = 0;
        for (int i=0;i<MAX;i++) {
            long _delta = TimeFrom - buf[i].TimeFrom;
            if (_delta>max_delta) {
                slot=i;
                max_delta=_delta;
            }
        }
        buf[slot].TimeFrom = TimeFrom;
        buf[slot].TimeTo = TimeTo;
        buf[slot].Session = Session;
        if (Session==0)
            buf[slot].Team=0;
        else {
            //to check weekday schema
            buf[slot].Team =getScheduleTeam(timeStamp, Session);
        }
        return buf[slot];
    }

    private int getScheduleTeam(long timeStamp, int sess) {
        // Sessions are stored as digit characters in the schema, so session 2 is matched against
        // '2'.
        char team_flag = (char)('0' + sess);

        AppDatabase db = MyData.getDB(CONTEXT);
        ScheduleTeam weekday = db.scheduleTeamDao().getSchema(timeStamp);   //execFrom, execTo, schema
        if (weekday == null) return 0;
        int number_of_teams;
        if (weekday.schema.length() == 21) {
            number_of_teams =3;
            // The day offset is whole days since execFrom modulo the schema length; the doubled
            // string keeps the offset plus up to two 7-day steps in bounds (at most 20+14 of 42
            // characters).
            int offset = (int)((timeStamp-weekday.execFrom)/1000/60/60/24 % weekday.schema.length()); //top today
            String doubleSchedule = weekday.schema+weekday.schema;
            for (int i = 0;i<number_of_teams;i++) {
                if (doubleSchedule.charAt(offset) == team_flag) {
                    return i + 1;
                }
                offset +=7;
            }

        } else {
            //sequential schedule
            number_of_teams = weekday.schema.length() / 2;
            // Each team is shifted two days; with schema 11220000 on day 0, session 2 reads
            // position 0 ('1') then 2 ('2'), so team 2 is returned.
            int offset = (int)((timeStamp-weekday.execFrom)/1000/60/60/24 % weekday.schema.length()); //top today
            String doubleSchedule = weekday.schema+weekday.schema;
            for (int i = 0;i<number_of_teams;i++) {
                if (doubleSchedule.charAt(offset) == team_flag) {
                    return i + 1;
                }
                offset +=2;
            }
        }
        return 0;  //no team found
    }

    public void ShowCacheInfo(){
        // Times are formatted in the device's default time zone; unused slots print the epoch.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dtfrom = new Date();
        Date dtto = new Date();
        for (int i = 0; i< MAX; i++) {
            dtfrom.setTime(buf[i].TimeFrom);
            String strDate1 = sdf.format(dtfrom);
            dtto.setTime(buf[i].TimeTo);
            String strDate2 = sdf.format(dtto);
            Log.v(TAG,String.format(Locale.getDefault(),"LINE=%d %s %s sess=%d team=%d", i, strDate1, strDate2,buf[i].Session,buf[i].Team  ) );
        }
    }
}
