/*
 * Declares the Room database with nine entity tables and one DAO getter per table. Room generates
 * the concrete class, and MyData opens a single instance of it.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {Device.class, Record.class, Memo.class, UploadBuffer.class, Host.class,
        ScheduleTime.class, ScheduleTeam.class, ScheduleWeight.class, ErrLog.class}, version = 34)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DeviceDao deviceDao();

    public abstract RecordDao recordDao();

    public abstract MemoDao memoDao();

    public abstract UploadBufferDao uploadBufferDao();

    public abstract HostDao hostDao();

    public abstract ScheduleTimeDao scheduleTimeDao();

    public abstract ScheduleTeamDao scheduleTeamDao();

    public abstract ScheduleWeightDao scheduleWeightDao();

    // dVacuumDao has no entity behind it; it runs raw statements over the whole database file.
    public abstract DVacuumDao dVacuumDao();

    public abstract ErrLogDao errLogDao();
}
