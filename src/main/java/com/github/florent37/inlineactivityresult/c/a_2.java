package com.github.florent37.inlineactivityresult.c;

public interface a_2 {
    void a(com.github.florent37.inlineactivityresult.Result result);

    void b(com.github.florent37.inlineactivityresult.Result result);
}
