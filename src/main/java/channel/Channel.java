/*
 * Combines sending and receiving in one type. The Companion singleton fixes defaultBuffer once, in
 * its static initializer. ChannelKt uses it as the capacity when the capacity is -2 and the policy
 * is SUSPEND.
 */
package channel;

import zc.g0_2;

public interface Channel extends SendChannel, ReceiveChannel {
    public static final Channel.Companion Companion = Channel.Companion.$$INSTANCE;

    public static final class Companion {
        static final Channel.Companion $$INSTANCE = new Channel.Companion();
        private static final int defaultBuffer;

        private Companion() {}

        public final int getDefaultBuffer() {
            return this.defaultBuffer;
        }

        static {
            defaultBuffer = g0_2.b("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);
        }
    }
}
