/*
 * Returns increasing ids starting at 1; the class lock serialises callers.
 */
package app.message;

public class IdGenerator {
    private static long counter = 0;

    public synchronized static long nextId() {
        return ++counter;
    }
}
