package app.work;

import android.util.Log;

/**
 * Process-wide logging front end; the instance is set once, guarded by LOCK.
 */
public abstract class Logger {
    private static final Object LOCK = new Object();
    /**
     * volatile plus LOCK: every thread sees the single instance once it has been assigned.
     */
    private static volatile Logger instance = null;
    /**
     * The maximum number of characters kept from a log tag.
     */
    private static final int MAX_TAG_LENGTH = 20;

    /**
     * Returns the current {@link Logger}, creating a debug-level logcat logger if none is set.
     *
     * @return the current {@link Logger}
     */
    public static Logger getInstance() {
        // Creating the default under LOCK means two racing first calls still produce only one
        // instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LogcatLogger(Log.DEBUG);
            }
            return instance;
        }
    }

    /**
     * Sets the current {@link Logger}.  A no-op if the {@link Logger} is set up already.
     *
     * @param logger The {@link Logger} to use
     */
    public static void setInstance(Logger logger) {
        synchronized (LOCK) {
            // First caller wins: a logger passed after getInstance() or an earlier setInstance()
            // is ignored.
            if (instance == null) {
                instance = logger;
            }
        }
    }

    /**
     * Helper method that appends the tag to {@code "WM-"}, cut to {@link #MAX_TAG_LENGTH} characters.
     *
     * @param tag The log tag to use
     * @return A tag compatible with the {@link Logger}
     */
    public static String tag(String tag) {
        // Example: "Worker" gives "WM-Worker"; a 25-character tag keeps its first 20 characters,
        // so results are at most 23 characters long.
        int tagLength = tag.length();
        // 23 is 3 for "WM-" plus MAX_TAG_LENGTH, so the builder never has to grow.
        StringBuilder tagBuilder = new StringBuilder(23).append("WM-");
        if (tagLength >= MAX_TAG_LENGTH) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }
        tagBuilder.append(tag);
        return tagBuilder.toString();
    }

    /**
     * The level is stored only by subclasses such as LogcatLogger.
     */
    public Logger(int loggingLevel) {
    }

    /**
     * Logs a debug message.
     */
    public abstract void debug(String tag, String message);

    /**
     * Logs a debug message with a {@link Throwable}.
     */
    public abstract void debug(String tag, String message, Throwable t);

    /**
     * Logs an error message.
     */
    public abstract void error(String tag, String message);

    /**
     * Logs an error message with a {@link Throwable}.
     */
    public abstract void error(String tag, String message, Throwable t);

    /**
     * Logs an info message.
     */
    public abstract void info(String tag, String message);

    /**
     * Logs an info message with a {@link Throwable}.
     */
    public abstract void info(String tag, String message, Throwable t);

    /**
     * Logs a verbose message.
     */
    public abstract void verbose(String tag, String message);

    /**
     * Logs a warning message.
     */
    public abstract void warn(String tag, String message);

    /**
     * Logs a warning message with a {@link Throwable}.
     */
    public abstract void warn(String tag, String message, Throwable t);

    /**
     * Logcat implementation of {@link Logger}
     */
    public static class LogcatLogger extends Logger {
        /**
         * Log levels rise VERBOSE < DEBUG < INFO < WARN < ERROR, and a message prints when its
         * level is at or above this one. With the Log.DEBUG default, only verbose messages are
         * dropped.
         */
        private final int minLoggingLevel;

        public LogcatLogger(int loggingLevel) {
            super(loggingLevel);
            this.minLoggingLevel = loggingLevel;
        }

        @Override
        public void debug(String tag, String message) {
            if (minLoggingLevel <= Log.DEBUG) {
                Log.d(tag, message);
            }
        }

        @Override
        public void debug(String tag, String message, Throwable t) {
            if (minLoggingLevel <= Log.DEBUG) {
                Log.d(tag, message, t);
            }
        }

        @Override
        public void error(String tag, String message) {
            if (minLoggingLevel <= Log.ERROR) {
                Log.e(tag, message);
            }
        }

        @Override
        public void error(String tag, String message, Throwable t) {
            if (minLoggingLevel <= Log.ERROR) {
                Log.e(tag, message, t);
            }
        }

        @Override
        public void info(String tag, String message) {
            if (minLoggingLevel <= Log.INFO) {
                Log.i(tag, message);
            }
        }

        @Override
        public void info(String tag, String message, Throwable t) {
            if (minLoggingLevel <= Log.INFO) {
                Log.i(tag, message, t);
            }
        }

        @Override
        public void verbose(String tag, String message) {
            if (minLoggingLevel <= Log.VERBOSE) {
                Log.v(tag, message);
            }
        }

        @Override
        public void warn(String tag, String message) {
            if (minLoggingLevel <= Log.WARN) {
                Log.w(tag, message);
            }
        }

        @Override
        public void warn(String tag, String message, Throwable t) {
            if (minLoggingLevel <= Log.WARN) {
                Log.w(tag, message, t);
            }
        }
    }
}
