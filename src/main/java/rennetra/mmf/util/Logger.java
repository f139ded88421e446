/*
 * Prints printf-style messages only at or above one static threshold. The threshold starts at
 * INFO, so trace and debug output stays silent until setLogLevel lowers it. The four lower levels
 * write to standard output, and WARN, ERR and FATAL write to standard error. No newline is added,
 * so a format needs its own \n.
 */
package rennetra.mmf.util;

/**
 * Proste klasy do logowania.
 */
public class Logger {
    public static enum LOG_LEVEL {
        TRACE, DEBUG, INFO, AUTO, WARN, ERR, FATAL
    }

    // trace to najnizszy, fatal najwyzszy
    private static final int TRACE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int AUTO = 3;
    private static final int WARN = 4;
    private static final int ERR = 5;
    private static final int FATAL = 6;

    // logujemy tylko od pewnego poziomu
    private static int LOG = INFO;

    /**
     * Maps each enum constant onto the int of the same name. Those ints follow the enum's order,
     * so the <= tests in the print methods rank levels as the enum lists them.
     */
    public static void setLogLevel(LOG_LEVEL level) {
        switch (level) {
        case TRACE:
            LOG = TRACE;
            break;
        case DEBUG:
            LOG = DEBUG;
            break;
        case INFO:
            LOG = INFO;
            break;
        case AUTO:
            LOG = AUTO;
            break;
        case WARN:
            LOG = WARN;
            break;
        case ERR:
            LOG = ERR;
            break;
        case FATAL:
            LOG = FATAL;
            break;
        }
    }

    public static void trace(String format, Object... args) {
        if (LOG <= TRACE) {
            System.out.printf(format, args);
        }
    }

    public static void debug(String format, Object... args) {
        if (LOG <= DEBUG) {
            System.out.printf(format, args);
        }
    }

    public static void info(String format, Object... args) {
        if (LOG <= INFO) {
            System.out.printf(format, args);
        }
    }

    public static void auto(String format, Object... args) {
        if (LOG <= AUTO) {
            System.out.printf(format, args);
        }
    }

    public static void warn(String format, Object... args) {
        if (LOG <= WARN) {
            System.err.printf(format, args);
        }
    }

    public static void err(String format, Object... args) {
        if (LOG <= ERR) {
            System.err.printf(format, args);
        }
    }

    public static void fatal(String format, Object... args) {
        // FATAL is the highest threshold, so fatal messages print whatever level is set.
        if (LOG <= FATAL) {
            System.err.printf(format, args);
        }
    }
}
