/*
 * Two display modes, each with a fixed integer code: Register 1, TurnTracker 2.
 */
package com.telrolio.app.model;

public enum DisplayMode {
  Register(1),
  TurnTracker(2);
  
  private int code;
  
  public int getCode() {
    return this.code;
  }
  
  private DisplayMode(int code) {
    this.code = code;
  }
}
