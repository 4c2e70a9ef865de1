/*
 * Management interface exposing the read-only Greeting attribute.
 */
package javax.management.loading;

public interface GreeterMBean {
    String getGreeting();
}
