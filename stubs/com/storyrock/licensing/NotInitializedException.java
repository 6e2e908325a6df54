// Stand-in for the maker's licensing library (a licence check that can't be had here).
package com.storyrock.licensing;

public class NotInitializedException extends Exception {

    public NotInitializedException(String message) {
        super(message);
    }
}
