/*
 * Runs an actor coroutine whose job is tied to the channel it wraps: cancellation closes the
 * channel with the cause, and N0 closes it with no cause.
 */
package channel;

import ac.CoroutineContext;
import uc.m0_2;
import vb.g0_2;

final class ActorCoroutine extends ChannelCoroutine implements ActorScope {
    @Override
    protected void onCancelled(Throwable cause, boolean handled) {
        if (!this.getDelegate().close(cause)) {
            // wasHandled ends up equal to handled. If the channel was already closed and the cause
            // was not handled, the cause goes to m0_2.a together with the context.
            boolean wasHandled = true;
            if (!handled) {
                wasHandled = false;
            }

            if (!wasHandled) {
                m0_2.a(this.getContext(), cause);
            }
        }

    }

    @Override
    public void N0(Object value) {
        this.processValue((g0_2)value);
    }

    protected void processValue(g0_2 value) {
        // Mask 1 makes closeWithDefaults use a null cause.
        SendChannel.SendChannelDefaults.closeWithDefaults(this.getDelegate(), null, 1, null);
    }

    public ActorCoroutine(CoroutineContext parentContext, Channel delegate) {
        super(parentContext, delegate, true, true);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
