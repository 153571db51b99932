package com.lorrilor.fareport;

/**
 * Backend address and network timings. The server URL is a setting: the system property
 * "fareport.server" when given, otherwise the backend on this machine's loopback.
 */
public class Constant {
    public static String JSON_SERVER_URL = System.getProperty("fareport.server", "http://localhost:8765");
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int WRITE_TIMEOUT = 60000;
    // Time between two downloads of the R1 points: 30 minutes.
    public static final long MYSYNC_RANGETIME = 30 * 60 * 1000L;
}
