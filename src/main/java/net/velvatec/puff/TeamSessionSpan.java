/*
 * Mutable half-open millisecond span with session and team numbers, held in cache slots.
 */
package net.velvatec.puff;

public class TeamSessionSpan {


    public long TimeFrom;
    public long TimeTo;
    int Session;
    int Team;

}
