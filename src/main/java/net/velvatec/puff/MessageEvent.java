/*
 * Immutable event object posted on EventBus; type holds one of the EVENT_ codes and decides which
 * of the other fields matter.
 */
package net.velvatec.puff;

/**
 * Event Bus Support
 */
class MessageEvent {
    final static int EVENT_REQ_TOP_INFO = 1;
    final static int EVENT_TOP_INFO = 0;
    final static int EVENT_SQL_FINISHED = 2;
    final static int EVENT_SQL_UPDATED = 3;
    final static int EVENT_MEMO_CHANGED = 6;
    final static int EVENT_MEMO_FINISHED = 7;
    final static long ORIGIN_DATE = 1516348800000L; //2018-01-19

    /**
     * PuffMemo posts EVENT_MEMO_FINISHED with an empty title and with floor and time set to zero.
     */
    public final int type;
    public final String title;
    public final int floor;
    public final long time;

    MessageEvent(int type, String title, int floor, long time) {
        this.type = type;
        this.title = title;
        this.floor = floor;
        this.time = time;
    }
}
