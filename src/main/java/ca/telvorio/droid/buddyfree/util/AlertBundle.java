/*
 * Immutable holder: the constructor sets the phone, message and alert count, and the three getters
 * only read them back.
 */
package ca.telvorio.droid.buddyfree.util;

public class AlertBundle {
    private String myPhone;
    private String myMessage;
    private int alertCount;

    public AlertBundle(String phone, String message, int alertcount) {
        myPhone = phone;
        myMessage = message;
        alertCount = alertcount;
    }

    public String getPhone() {
        return myPhone;
    }

    public String getMessage() {
        return myMessage;
    }

    public int getAlertCount() { return alertCount; }
}
