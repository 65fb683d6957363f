package app.swipeback.config;

/**
 * lock or unlock.
 */

public interface Lockable {

    /**
     * Paired with unlock(). This interface sets no nesting or counting rule.
     */
    void lock();

    void unlock();
}
