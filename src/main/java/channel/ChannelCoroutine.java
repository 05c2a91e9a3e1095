/*
 * Wraps a Channel in a coroutine job. Send, receive, poll, offer, close and iteration calls are
 * forwarded to the delegate, while getChannel returns the wrapper itself. Cancelling goes through
 * F, which turns the cause into a CancellationException, cancels the delegate with it and then
 * passes it to D. This keeps the job and the channel cancelled together.
 */
package channel;

import java.util.concurrent.CancellationException;

import ac.Continuation;
import ac.CoroutineContext;
import bc.b_2;
import jc.l_2;
import uc.AbstractCoroutine;
import uc.JobCancellationException;
import uc.JobSupport;

public abstract class ChannelCoroutine extends AbstractCoroutine implements Channel {
    private final Channel delegate;

    @Override
    public void F(Throwable cause) {
        CancellationException cause1 = JobSupport.toCancellationException$default(this, cause, null, 1, null);
        this.delegate.cancel(cause1);
        this.D(cause1);
    }

    public final Channel getChannel() {
        return this;
    }

    protected final Channel getDelegate() {
        return this.delegate;
    }

    public Object receive(Continuation  completion) {
        Object result = this.delegate.receive(completion);
        b_2.f();
        return result;
    }

    public void invokeOnClose(l_2 handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public void cancel() {
        this.F(new JobCancellationException (JobSupport.u(this), null, this));
    }

    @Override
    public final void cancel(CancellationException cause) {
        // A second cancel on a job that is already cancelled does nothing. A null cause is
        // replaced by a new JobCancellationException.
        if (isCancelled())
            return;
        this.F(cause != null ? cause : new JobCancellationException
                (JobSupport.u(this), null, this));
    }

    @Override
    public final boolean cancel(Throwable cause) {
        // Always reports true.
        this.F(new JobCancellationException (JobSupport.u(this), null, this));
        return true;
    }

    public Object poll() {
        return this.delegate.poll();
    }

    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    public boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public Object offer(Object element) {
        return this.delegate.offer(element);
    }

    @Override
    public boolean isFull() {
        return this.delegate.isFull();
    }

    public Object receiveOrNull(Continuation  completion) {
        return this.delegate.receiveOrNull(completion);
    }

    @Override
    public Object send(Object item, Continuation completion) {
        return this.delegate.send(item, completion);
    }

    public ChannelCoroutine(CoroutineContext parentContext, Channel delegate, boolean initParentJob, boolean active) {
        // initParentJob and active go to AbstractCoroutine, and the delegate is stored for every
        // forwarded call.
        super(parentContext, initParentJob, active);
        this.delegate = delegate;
    }
}
