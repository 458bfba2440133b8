package net.velvatec.puff;

/**
 * Start and end instants kept as UTC millisecond values.
 */
public class TimeSpan {
    long TimeStart; //utc long
    long TimeEnd;   //utc long
}
