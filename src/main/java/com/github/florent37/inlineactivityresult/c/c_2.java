/*
 * Declares a single method b that receives a Result object.
 */
package com.github.florent37.inlineactivityresult.c;

public interface c_2 {

    public void b(com.github.florent37.inlineactivityresult.Result result);
}
