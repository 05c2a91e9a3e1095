/*
 * Thin entry points that forward straight to ConsumeHelper and ConsumeSendHelper with the same
 * arguments.
 */
package channel;

public abstract class ConsumeKt {
    public static final void cancelConsumed(ReceiveChannel channel, Throwable cause) {
        ConsumeHelper.cancelConsumedHelper(channel, cause);
    }

    public static final Object consume(SendChannel snd, Object completion) {
        return ConsumeSendHelper.consumeSend(snd, completion);
    }
}
