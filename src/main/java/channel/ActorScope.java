/*
 * Joins n0_2 with SendChannel and exposes the channel through getChannel.
 */
package channel;

import uc.n0_2;

public interface ActorScope extends n0_2, SendChannel {
    SendChannel getChannel();
}
