// Stand-in for the Facebook SDK (a sign-in service, not reached here): a failed share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
