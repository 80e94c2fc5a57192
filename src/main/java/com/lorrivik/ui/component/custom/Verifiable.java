package com.lorrivik.ui.component.custom;

/**
 * Reports whether the current input is acceptable and, if not, what warning to show.
 */
public interface Verifiable {

    VerifyingStatus verify();

}
