package com.lorrivik.ui.experimentDesign;

/**
 * InterfaceType enumeration of the interface types.
 * 
 */
public enum InterfaceType {
  REGULAR, ADVANCED;

  /* Returns the values in reverse order */
  public static InterfaceType[] getRevertedValues() {
    // ADVANCED is listed first, the reverse of declaration order.
    return new InterfaceType[] {ADVANCED, REGULAR};
  }
}
