/*
 * Holds one Waiter, and toString shows it wrapped in WaiterEB(...) text.
 */
package channel;

import uc.Waiter;

final class WaiterWrapper {
    public final Waiter waiter;

    public WaiterWrapper(Waiter waiter) {
        this.waiter = waiter;
    }

    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}
