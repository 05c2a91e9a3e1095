/*
 * Wraps the array without copying it; getCounter indexes it directly, so a kind outside
 * 0..length-1 throws ArrayIndexOutOfBoundsException.
 */
package app.model;

/**
 * The seven counters by kind: 0 cigarettes, 1 time, 2 money, 3 tar, 4 nicotine, 5 saved time and
 * 6 life gained.
 */
public class CounterSet {
    private SmokingStats[] counters;


    public CounterSet(SmokingStats[] counters) {
        this.counters = counters;
    }


    public SmokingStats getCounter(int kind) {
        return counters[kind];
    }

}
