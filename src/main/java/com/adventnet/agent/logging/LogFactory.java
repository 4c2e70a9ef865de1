/*
 * Makes a new Log on every call; Log objects are never cached or reused.
 */
package com.adventnet.agent.logging;

/**
 * Gives the Log of a name; the java.util.logging logger behind it is shared by that name.
 */
public class LogFactory {

    public static Log getInstance(String name) {
        return new Log(name);
    }
}
