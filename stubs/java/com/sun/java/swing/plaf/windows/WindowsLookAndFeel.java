// Stand-in for the JDK's Windows look-and-feel class, which only a JDK on Windows has (module
// java.desktop elsewhere lacks its package, so it is defined here from the class path). jide-oss
// tests the current look and feel against it and asks whether mnemonics are hidden; no look and
// feel is ever this class here, and off Windows mnemonics are never hidden.
package com.sun.java.swing.plaf.windows;

public class WindowsLookAndFeel {

    public static boolean isMnemonicHidden() {
        return false;
    }
}
