/*
 * Policies for a full buffer. ChannelKt picks the channel class from them.
 */
package channel;

import cc.a_2;
import cc.b_2;

public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST;

    private static final a_2 allValues = b_2.a(values());
}
