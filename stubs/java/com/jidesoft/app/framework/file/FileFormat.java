// Stand-in for the application framework's FileFormat (commercial, not served): only the file
// extension helper that callers use.
package com.jidesoft.app.framework.file;

import java.io.File;
import java.util.Locale;

public class FileFormat {

    /** The text after the last dot of the file name, in lower case; null when there is none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : null;
    }
}
