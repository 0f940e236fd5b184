/*
 * Immutable holder for one boolean result, set once in the constructor.
 */
package com.alnonix.lmiotappv4.bean.device;

public class InfraredForwarderCreateResult {
    public final boolean isCreated;

    public InfraredForwarderCreateResult(boolean isCreated) {
        this.isCreated = isCreated;
    }
}
