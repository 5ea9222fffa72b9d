// Stand-in for the Facebook SDK (a sign-in service, not reached here): the result of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
