package net.velvatec.puff;

/**
 * Row queued for upload. pickOneItem takes the lowest dataMTime first.
 */
class UploadBuffer {
    public long    uid;          //local
    public byte    dstChannel;    //to
    public long    dstID;         //to
    public byte    dataType;      // data class
    public long    dataCTime;     // data time utc ms
    public long    dataMTime;     // updated mTime (for sorting)
    public byte[]  dataContent;   //byteArray
}
