/*
 * Serializable test MBean whose only attribute, Greeting, is fixed when it is constructed.
 */
package javax.management.loading;

import java.io.Serializable;

/**
 * The MBean that MLetTest puts in an archive, renamed to Greetex so that only the archive has it.
 */
public class Greeter implements GreeterMBean, Serializable {
    private static final long serialVersionUID = 1L;

    private String greeting = "hello";

    public Greeter() {
    }

    /**
     * Repeats word times times, separated by single spaces: ("hi", 2) gives "hi hi", and any count
     * below 2 gives the word once.
     */
    public Greeter(String word, Integer times) {
        greeting = word;
        for (int i = 1; i < times.intValue(); i++) {
            greeting += " " + word;
        }
    }

    public String getGreeting() {
        return greeting;
    }
}
