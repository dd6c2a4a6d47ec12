/*
 * Provides the program's file helpers: a log file opened once when the class loads, whole-file
 * reads and writes that create missing folders, and path arithmetic on '/'-normalized absolute
 * paths. Log sends every line through log, which echoes to standard output and also writes to the
 * log file until a write fails; lines logged before the writer is set reach standard output only.
 */
package com.github.peldaria.webdev;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public final class FileUtils {
    /**
     * Relative name, so the log lands in the process's working directory.
     */
    private static final File logFile = new File("webdev.log");
    private static BufferedWriter logWriter;
    /**
     * Set once the file cannot be opened or a write fails; after that log stops touching the file
     * and shows no more dialogs.
     */
    private static boolean loggingFailed = false;

    static {
        try {
            if(!createFile(logFile)) {
                loggingFailed = true;
                Log.e("FAILED TO OPEN LOG FILE FOR WRITE");
            } else {
                // FileWriter without append truncates, so each run starts a fresh log.
                logWriter = new BufferedWriter(new FileWriter(logFile));
                logWriter.write("\n");
            }
        } catch (IOException e) {
            Log.e(e);
            JOptionPane.showMessageDialog(null, "Failed to open log file for write!", ":(((", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void log(String msg) {
        System.out.println(msg);
        if(logWriter != null && !loggingFailed) {
            try {
                logWriter.write(msg);
                logWriter.write('\n');
                logWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Failed to write to log file!", "Logging Error", JOptionPane.ERROR_MESSAGE);
                loggingFailed = true;
            }
        }
    }

    public static String readFile(File f) throws IOException {
        f = new File(f.getAbsolutePath());
        if(!f.exists())
            throw new IOException("File '" + f.getAbsolutePath() + "' does not exist!");
        Log.d("Opening " + f.getAbsolutePath() + " for read");
        try(BufferedReader br = new BufferedReader(new FileReader(f))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips \n, \r\n or \r, so "a\r\nb\n" is rebuilt as "a\nb\n" and trimmed
            // below to "a\nb"; an empty file gives "".
            while((line = br.readLine()) != null)
                sb.append(line).append('\n');
            if(sb.length() > 0)
                sb.setLength(sb.length()-1);
            return sb.toString();
        }
    }

    public static void writeFile(File f, String text) throws IOException {
        // Parent folders are created first when needed; an existing file is overwritten, not
        // appended to.
        if(!f.exists() && !createFile(f))
            throw new IOException("Could not create file " + f.getAbsolutePath() + " for write!");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
            bw.write(text);
        }
    }

    private static boolean createFile(File f) {
        if(f.exists()) {
            return true;
        }
        try {
            createDirectoryTo(f);
            f.createNewFile();
        } catch (Exception e) {
            Log.e("Failed to create file: " + f.getAbsolutePath());
            Log.e(e);
            return false;
        }
        // Success is judged by whether the file exists now, not by the return value of
        // createNewFile.
        return f.exists();
    }

    public static String getDirectoryFrom(File f) {
        // Separators become '/' so the string work here and in getRelativePathBetweenParents is
        // platform-neutral; a path that is not an existing directory counts as a file, so
        // C:\site\index.html gives C:/site.
        String absPath = f.getAbsolutePath().replace(File.separator, "/");
        if(f.isDirectory())
            return absPath;
        return absPath.substring(0, absPath.lastIndexOf('/'));
    }

    public static String getRelativePathBetweenParents(File a, File b) {
        String first = getDirectoryFrom(a);
        String second = getDirectoryFrom(b);
        if(first.equals(second)) // same directory
            return "";

        Log.d("Finding relation between '" + first + "' and '" + second + "'");

        // two cases:
        // 1. a is a subdirectory of b, meaning we go up one or more times.
        //         a=/main2/subdir, b=/main2 -> ../
        // 2. a is a parent directory of b, meaning we go down one or more levels
        //         a=/main2, b=/main2/subdir -> /subdir/

        // walk up from the first directory until it is a prefix of the second

        String separator = "/";

        String relation = "";
        // Case 1: first=/main2/subdir, second=/main2 takes one step, giving "../". Then the
        // remainder of second is appended. Comparing whole folder names keeps /main from passing
        // as a parent of /main2.
        while(!(second + separator).startsWith(first + separator)) {
            first = first.substring(0, first.lastIndexOf(separator));
            relation += ("../");
        }

        // The part of second below the common prefix is appended and a trailing '/' ensured; for
        // a=/main2, b=/main2/subdir the loop never runs and this yields /subdir/.
        relation += second.substring(first.length());
        if(!relation.endsWith("/"))
            relation += ("/");
        Log.d("Relation is: " + relation);
        return relation;
    }

    public static void createDirectoryTo(File output) {
        // The absolute form gives a bare name like out.html a parent; the result of mkdirs is not
        // checked.
        output.getAbsoluteFile().getParentFile().mkdirs();
    }
}
