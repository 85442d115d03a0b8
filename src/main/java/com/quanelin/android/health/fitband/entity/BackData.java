/*
 * Holds one record sent back from the band: a type, two integers, a text value and a time.
 */
package com.quanelin.android.health.fitband.entity;

public class BackData {

    public int type;
    public int data1;
    public int data2;
    public String data3;
    public String dateTime;

    @Override
    public String toString() {

        return "Backdata:[type=" + type+",dateTime="+ dateTime +",data1=" + data1+"]";
    }

}
