/*
 * Lets a caller ask whether some work has been cancelled.
 */
package app.download;

public interface Cancellable {
    boolean isCancelled();
}
