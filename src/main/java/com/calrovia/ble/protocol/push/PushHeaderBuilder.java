package com.calrovia.ble.protocol.push;

public class PushHeaderBuilder {
    private int type;

    public PushHeaderBuilder setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * type stays 0, the session header's type, when setType was never called.
     */
    public PushHeader build() {
        return new PushHeader(type);
    }
}
