/*
 * Two outcome codes: success as 1 and failure as 2.
 */
package com.calrovia.ble.parser;

public enum ResultCode {

  SUCCESS(0x01),
  FAIL(0x02);

  private int code;

  ResultCode(int code){
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
