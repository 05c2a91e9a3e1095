/*
 * Maps a capacity and an overflow policy to a channel class.
 */
package channel;

import jc.l_2;

public abstract class ChannelKt {
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, l_2 onUndeliveredElement) {
        Channel resultChannel;
        // -2 means the default: SUSPEND gives a BufferedChannel of defaultBuffer, and any other
        // policy an OverflowChannel of size 1. -1 needs SUSPEND and yields OverflowChannel(1,
        // DROP_OLDEST). 0 with SUSPEND gives BufferedChannel(0), otherwise OverflowChannel(1,
        // policy). 2147483647 always gives a BufferedChannel of that size. Any other value gives
        // BufferedChannel(capacity) under SUSPEND, otherwise OverflowChannel(capacity, policy).
        // For example, 10 with DROP_LATEST gives OverflowChannel(10, DROP_LATEST).
        if (capacity != -2)
            if (capacity != -1)
                resultChannel = capacity != 0 ? (capacity != 2147483647 ? (onBufferOverflow == BufferOverflow.SUSPEND ? (Channel)(new BufferedChannel(capacity, onUndeliveredElement)) : (Channel)(new OverflowChannel(capacity, onBufferOverflow, onUndeliveredElement)))
                        : (Channel)(new BufferedChannel(2147483647, onUndeliveredElement))) :
                            (onBufferOverflow == BufferOverflow.SUSPEND ? (Channel)(new BufferedChannel(0, onUndeliveredElement)) : (Channel)(new OverflowChannel(1, onBufferOverflow, onUndeliveredElement)));

            else {
                if (onBufferOverflow != BufferOverflow.SUSPEND)
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());

                resultChannel = (Channel)(new OverflowChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement));
            }
        else
            resultChannel = onBufferOverflow == BufferOverflow.SUSPEND ? (Channel)(new BufferedChannel(Channel.Companion.getDefaultBuffer(), onUndeliveredElement)) :
                    (Channel)(new OverflowChannel(1, onBufferOverflow, onUndeliveredElement));

        return resultChannel;
    }

    public static Channel createChannel(int capacity, BufferOverflow onBufferOverflow, l_2 onUndeliveredElement, int mask, Object wtf) {
        // Each set mask bit resets one argument to its default: bit 1 sets capacity to 0, bit 2
        // sets the policy to SUSPEND, and bit 4 sets the handler to null. Mask 3 therefore yields
        // BufferedChannel(0, handler).
        if ((mask & 1) != 0)
            capacity = 0;

        if ((mask & 2) != 0)
            onBufferOverflow = BufferOverflow.SUSPEND;

        if ((mask & 4) != 0)
            onUndeliveredElement = (l_2)null;

        return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
    }
}
