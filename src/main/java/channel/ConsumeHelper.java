/*
 * Cancels a channel after its consumer has finished. A null cause cancels with null, and a
 * CancellationException is reused as it is. Any other throwable is passed with a message to
 * n1_2.a, and the result becomes the cause.
 */
package channel;

import java.util.concurrent.CancellationException;

import uc.n1_2;

abstract class ConsumeHelper {
    public static final void cancelConsumedHelper(ReceiveChannel channel, Throwable cause) {
        CancellationException result;
        if (cause != null) {
            CancellationException cancellation = cause instanceof CancellationException ? (CancellationException)cause : null;
            CancellationException created;
            if (cancellation != null) {
                created = cancellation;
            } else {
                created = n1_2.a("Channel was consumed, consumer had failed", cause);
            }

            result = created;
        } else
            result = null;

        channel.cancel(result);
    }
}
