/*
 * Loads the project file named by the arguments as a MasterDocument and exports it, logging any
 * IOException.
 */
package com.github.peldaria.webdev;

import com.github.peldaria.webdev.entity.MasterDocument;

import java.io.File;
import java.io.IOException;

public class WDMain {

    // args are the path to a project file
    public static void main(String[] args) {
        // Arguments are rejoined with single spaces so a path split at spaces by the shell is
        // recovered.
        String path = "";
        for(String s : args)
            path += " " + s;
        path = path.trim();
        try {
            MasterDocument document = MasterDocument.instantiate(new File(path));
            document.export();
        } catch (IOException e) {
            // Resets indentation left by the interrupted export so the error lines print flush.
            Log.resetIndents();
            Log.e("Unexpected failure while exporting project!");
            Log.e(e);
        }
    }

}
