/*
 * A version number held as an integer major part and a float minor part, with a noVersion flag
 * that stays true unless a real version is given.
 */
package com.lorrivik.model;

import java.beans.ConstructorProperties;

public class Version {

    private int major;
    private float minor;
    private boolean noVersion = true;

    public static Version parseVersion(String version) {
        if (version != null) {
            String[] versionParts = version.split("\\.");
            if (versionParts.length == 3) {
                return new Version(Integer.parseInt(versionParts[0]),
                                   Float.parseFloat(versionParts[1] + "." + versionParts[2]),
                                   false);
            }
        }
        return new Version();
    }

    @Override
    public String toString() {
        // Prints major, a dot, then minor as a float, so 1 and 2.3f come out as 1.2.3.
        return (major + "." + minor).replaceAll(",", ".");
    }

    public int getMajor() {
        return major;
    }

    public float getMinor() {
        return minor;
    }

    public boolean isNoVersion() {
        return noVersion;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(float minor) {
        this.minor = minor;
    }

    public void setNoVersion(boolean noVersion) {
        this.noVersion = noVersion;
    }

    /**
     * Leaves major 0 and minor 0.0, with noVersion true from its field initializer.
     */
    public Version() {
    }

    @ConstructorProperties(value = { "major", "minor", "noVersion" })
    public Version(int major, float minor, boolean noVersion) {
        super();
        this.major = major;
        this.minor = minor;
        this.noVersion = noVersion;
    }

}
