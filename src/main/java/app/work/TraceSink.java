/*
 * Tracing contract: an enabled check, paired begin/end sections, and labeled integer gauges and
 * counts.
 */
package app.work;

public interface TraceSink {
    boolean isEnabled();

    void beginSection(String label);

    void endSection();

    void recordGauge(String label, int value);

    void recordCount(String label, int value);
}
