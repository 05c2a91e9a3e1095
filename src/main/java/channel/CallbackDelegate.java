/*
 * Adapts a p_2 observer to the Waiter interface by forwarding each b(segment, index) call to it.
 */
package channel;

import uc.Waiter;
import uc.p_2;

import zc.c0_2;

final class CallbackDelegate implements Waiter {
    public final p_2 observer;

    @Override
    public void b(c0_2 segment, int index) {
        this.observer.b(segment, index);
    }

    public CallbackDelegate(p_2 observer) {
        this.observer = observer;
    }
}
