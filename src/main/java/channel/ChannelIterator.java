/*
 * hasNext takes a Continuation so it may suspend, while next takes none.
 */
package channel;

import ac.Continuation;

public interface ChannelIterator {
    Object hasNext(Continuation  completion);

    Object next();
}
