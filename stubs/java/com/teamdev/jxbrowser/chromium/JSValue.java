// Stand-in for the browser component's JSValue (commercial, not served): the result of a script.
// The stand-in runs no scripts, so every result is "undefined": not null, not a boolean, no string.
package com.teamdev.jxbrowser.chromium;

public final class JSValue {
    static final JSValue UNDEFINED = new JSValue();

    private JSValue() {
    }

    public boolean isNull() { return false; }
    public boolean isBoolean() { return false; }
    public boolean getBooleanValue() { return false; }
    public String getString() { return null; }
}
