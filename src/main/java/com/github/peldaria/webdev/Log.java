/*
 * Formats leveled, indented log lines and hands each one to FileUtils.log; the threshold comes
 * from the webdev.loglevel system property and the indent depth is one static counter shared by
 * all callers.
 */
package com.github.peldaria.webdev;

public class Log {

    /**
     * A non-integer value fails class initialization; 0 shows everything, 1 hides d, 2 also hides
     * i, 3 or more leaves only e and system.
     */
    private static final int LOG_LEVEL = Integer.parseInt(System.getProperty("webdev.loglevel", "0"));
    private static int indents = 0;

    static {
        log(" ", "Session Started: " + StringUtils.getTime());
        log(" ", "Log level: "+LOG_LEVEL);
    }

    public static void indent() {
        indents++;
    }

    public static void resetIndents() {
        indents = 0;
    }

    public static void outdent() {
        indents--;
        if(indents < 0)
            indents = 0;
    }

    public static void d(String msg) {
        if(LOG_LEVEL > 0)
            return;
        log("D", msg);
    }

    public static void i(String msg) {
        if(LOG_LEVEL > 1)
            return;
        log("I", msg);
    }

    public static void w(String msg) {
        if(LOG_LEVEL > 2)
            return;
        log("W", msg);
    }

    public static void e(String msg) {
        log("E", msg);
    }

    public static void e(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        // A null message is appended as "null"; each stack frame follows on its own line, indented
        // four spaces.
        sb.append(throwable.getMessage()).append('\n');
        for(StackTraceElement element : throwable.getStackTrace())
            sb.append("    ").append(element.toString()).append('\n');
        e(sb.toString());
    }

    public static void system(String msg) {
        log(" ", msg);
    }

    private static void log(String level, String message) {
        // Indenting before splitting prefixes every line of a message, so indents=1 and "a\nb" at
        // level D yield "[D]     a" and "[D]     b".
        String[] lines = StringUtils.splitLines(StringUtils.indentLines(message, indents));
        for(String s : lines)
            FileUtils.log(String.format("[%s] %s", level, s));
    }

}
