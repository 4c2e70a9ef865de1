/*
 * Forwards each message unchanged to the java.util.logging logger of the Log's name, so the
 * handlers and level settings of that logger decide what is printed.
 */
package com.adventnet.agent.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named log that hands its messages on to java.util.logging: trace is FINEST, debug FINE,
 * info INFO and error SEVERE.
 */
public class Log {

    private Logger logger = null;

    /**
     * Package-private, so other packages get a Log only through LogFactory.
     */
    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void trace(String message) {
        logger.finest(message);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    /**
     * The Throwable goes into the log record along with the message.
     */
    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
