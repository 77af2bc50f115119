/*
 * Holds Android permission name strings as constants on an interface, so code can refer to them as
 * Permissions.CAMERA or implement the interface and use them unqualified.
 */
package com.TalviMex.android.GATE.util;

public interface Permissions {

    String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    /**
     * Unlike the other constants, this name has a com.android.voicemail prefix rather than
     * android.permission, so it cannot be built by prefixing a short name.
     */
    String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    String USE_SIP = "android.permission.USE_SIP";
    String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    String READ_CONTACTS = "android.permission.READ_CONTACTS";
    String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    String CALL_PHONE = "android.permission.CALL_PHONE";
    String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    String CAMERA = "android.permission.CAMERA";
    String BODY_SENSORS = "android.permission.BODY_SENSORS";
    String READ_CALENDAR = "android.permission.READ_CALENDAR";
    String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";

}
