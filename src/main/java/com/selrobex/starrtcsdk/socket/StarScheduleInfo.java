package com.selrobex.starrtcsdk.socket;

/**
 * Where the scheduler sends a VoIP session.
 */
public class StarScheduleInfo {
    public String scheduleType;
    public String scheduleServer;
    public int schedulePort;
}
