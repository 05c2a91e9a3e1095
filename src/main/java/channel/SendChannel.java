/*
 * Sending side of a channel, where send takes a Continuation and the other calls do not.
 */
package channel;

import jc.l_2;
import ac.Continuation;

public interface SendChannel {
    void invokeOnClose(l_2 handler);

    boolean close(Throwable cause);

    Object offer(Object element);

    boolean isFull();

    Object send(Object element, Continuation  completion);

    public abstract static class SendChannelDefaults {
        /**
         * Fills in the defaults for close. A non-null last argument throws
         * UnsupportedOperationException. Mask bit 1 sets the cause to null, and then close is
         * called on the given channel.
         */
        public static boolean closeWithDefaults(SendChannel channel, Throwable cause,
                                                int mask, Object wtf) {
            if (wtf != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            } else {
                if ((mask & 1) != 0) {
                    cause = (Throwable)null;
                }

                return channel.close(cause);
            }
        }
    }
}
