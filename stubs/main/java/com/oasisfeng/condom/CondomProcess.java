/*
 * Replacement for condom (com.oasisfeng.condom, not served by any registry): CondomProcess.
 * A thin pass-through: the real library guards the non-default processes of an application;
 * this app runs in one process, so installing only checks its argument.
 */
package com.oasisfeng.condom;

import android.app.Application;

public final class CondomProcess {

    private CondomProcess() {
    }

    public static void installExceptDefaultProcess(Application app) {
        if (app == null) throw new IllegalArgumentException("app == null");
    }
}
