package com.daltalio.daltalio.models;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chat Message. Holds message text, sent date, and other info
 *
 */
public class ChatMessage {

    private boolean sentByUser;
    private boolean sent;
    private Date sentDate;
    private String message;

    /**
     * Messages built this way are treated as already sent.
     */
    public ChatMessage(String message, Date sentDate, boolean sentByUser) {
        this(message, sentDate, sentByUser, true);
    }

    public ChatMessage(String message, Date sentDate, boolean sentByUser, boolean sent) {
        this.message = message;
        this.sentDate = sentDate;
        this.sentByUser = sentByUser;
        this.sent = sent;
    }

    public boolean isSentByUser() {
        return sentByUser;
    }

    public void setSentByUser(boolean sentByUser) {
        this.sentByUser = sentByUser;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public String getSentDateTimeString() {
        // Time of day only, in the default locale's short style.
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(getSentDate());
    }

    public String getSentDateString() {
        return getDateString(getSentDate());
    }

    /**
     * Derived from the locale-formatted date text, so the value depends on the default locale's
     * field order. It is only comparable between dates formatted under the same locale.
     */
    public int getSentDateValue() {
        return getDateValue(getSentDateString());
    }

    public static String getDateString(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    /**
     * Converts a Date String of format DateFormat.getDateInstance(DateFormat.SHORT) to integer,
     * to use as an identifier of the date.
     *
     * Reads three 2 digit fields at positions 0, 3 and 6 and combines them as
     * first + 100 * second + 10000 * third.
     * @param date  date string to convert to value
     * @return  value of date, or -1 if error
     */
    public static int getDateValue(String date) {
        // Stays -1 if the string is null, shorter than 8 characters, or has a non-digit in any
        // field.
        int val = -1;
        try {
            // Example: "12/31/99" gives 12 + 100*31 + 10000*99 = 993112. A single-digit field such
            // as "1/5/99" makes substring(0, 2) read "1/", fails to parse and yields -1.
            val = Integer.parseInt(date.substring(0, 2)) + 100 * Integer.parseInt(date.substring(3, 5)) + 10000 *
                    Integer.parseInt(date.substring(6, 8));
        } catch (Exception pe) {
            Log.e("Date Value", "conversion error: " + pe.getMessage());
        }
        return val;
    }
}
