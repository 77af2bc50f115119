// Stand-in account for the Facebook SDK stand-ins (Facebook login is not served here): the local user
// that every stand-in login signs in. Name, email and gender come from the system properties
// standin.user.name / standin.user.email / standin.user.gender, with plain local defaults.
package com.facebook;

public final class LocalUser {

    private LocalUser() {
    }

    public static String name() {
        return System.getProperty("standin.user.name", "Local User");
    }

    public static String email() {
        return System.getProperty("standin.user.email", "local.user@example.com");
    }

    public static String gender() {
        return System.getProperty("standin.user.gender", "");
    }

    /** A numeric id that stays the same for the same email. */
    public static String id() {
        return String.valueOf(100000000000000L + (email().toLowerCase().hashCode() & 0xffffffffL));
    }
}
