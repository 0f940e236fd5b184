package com.github.florent37.inlineactivityresult.c;

public interface b_2 {

    void a(com.github.florent37.inlineactivityresult.b_2 result);

}
