// Stand-in for the AwesomeDialog library (not served here): the action of a dialog's button.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
