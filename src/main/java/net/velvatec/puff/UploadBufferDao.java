/*
 * Operations on queued UploadBuffer rows: insert, delete, fetch the oldest or by uid, and count.
 */
package net.velvatec.puff;

public interface UploadBufferDao {

    long insert(UploadBuffer dataRecord);

    void delete(UploadBuffer dataRecord);

    UploadBuffer pickOneItem();

    UploadBuffer pickItem(long message_id);

    int getSum();

}
