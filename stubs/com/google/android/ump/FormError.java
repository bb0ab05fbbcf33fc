/* Stand-in for Google User Messaging Platform (not served here): only the members the app calls. */
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
