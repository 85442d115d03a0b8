/*
 * One-method callback taking a String argument; implementations define the whole effect, and it
 * returns nothing.
 */
package com.quanelin.android.health.adapter.callback;

/**
 * -----------------------------------------------------------------
 * 代码：类比java.util.function.Consumer
 * -----------------------------------------------------------------
 */
public interface StringConsumer {
    void accept(String str);
}
