package com.lorrilor.fareport.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One supervisor comment on an uploaded activity.
 */
public class ActivityComments {
    public int commentID;
    public String nama, jabatan, comment, waktu;

    /**
     * Turns the server's "yyyy-MM-dd HH:mm:ss" into "dd MMM yyyy HH:mm"; other text is kept as it
     * is.
     */
    public String parseDate(String serverDate) {
        try {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(server.parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
