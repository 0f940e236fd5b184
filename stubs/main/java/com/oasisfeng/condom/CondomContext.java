/*
 * Replacement for condom (com.oasisfeng.condom, not served by any registry): CondomContext.
 * A thin pass-through: the real library wraps a Context to restrict what an SDK may do with it;
 * here the wrapper only records the SDK's tag and hands every call to the wrapped Context.
 */
package com.oasisfeng.condom;

import android.content.Context;
import android.content.ContextWrapper;

public class CondomContext extends ContextWrapper {

    private final String tag;

    private CondomContext(Context base, String tag) {
        super(base);
        this.tag = tag;
    }

    /** Wraps the given context for the SDK named by tag. */
    public static CondomContext wrap(Context base, String tag) {
        return new CondomContext(base, tag);
    }

    @Override
    public String toString() {
        return "CondomContext[" + tag + "]";
    }
}
