// Stand-in for the component suite's licence check Lm (commercial, not served). It holds no key
// and accepts none: every call refuses, so a program that checks its licence stops there.
package com.jidesoft.utils;

public final class Lm {

    private Lm() {
    }

    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        throw new IllegalStateException("Licence check refused: this stand-in accepts no licence key");
    }
}
