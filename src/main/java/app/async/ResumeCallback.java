package app.async;

/**
 * Continuation handed to TypeAdapter's read/write; callers only pass it on.
 */
public interface ResumeCallback {
}
