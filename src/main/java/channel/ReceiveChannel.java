/*
 * Receiving side of a channel: receive and receiveOrNull take a Continuation, while poll and
 * iterator do not.
 */
package channel;

import java.util.concurrent.CancellationException;

import ac.Continuation;

public interface ReceiveChannel {
    Object receive(Continuation  completion);

    void cancel(CancellationException cause);

    Object poll();

    ChannelIterator iterator();

    Object receiveOrNull(Continuation  completion);
}
