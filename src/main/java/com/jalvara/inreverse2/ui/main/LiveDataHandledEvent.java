/*
 * Wraps a value so LiveData observers consume it once. getContentIfNotHandled returns the value on
 * the first call and null on every later call, while getContent returns it every time.
 */
package com.jalvara.inreverse2.ui.main;

public class LiveDataHandledEvent<T> {
    private T mContent;
    private boolean hasBeenHandled = false;

    public LiveDataHandledEvent(T content) {
        // Null is rejected, so a null from getContentIfNotHandled always means the value was
        // already handled.
        if (content == null) {
            throw new IllegalArgumentException("null values in Event are not allowed.");
        }
        mContent = content;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        } else {
            hasBeenHandled = true;
            return mContent;
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    public T getContent() { return mContent; }

    public boolean hasBeenHandled() {
        return hasBeenHandled;
    }
}
