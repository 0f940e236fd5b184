/*
 * Declares a single method a that receives a Result object.
 */
package com.github.florent37.inlineactivityresult.c;

public interface b_2 {

    void a(com.github.florent37.inlineactivityresult.Result result);

}
