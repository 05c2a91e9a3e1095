/*
 * Declares an adapter that reads a value from an Okio source, writes one to a sink, and supplies a
 * default value, with read and write taking a Kotlin Continuation.
 */
package app.adapter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okio.BufferedSink;
import okio.BufferedSource;

public interface TypeAdapter {
    Object read(BufferedSource input, Continuation<? super Object> continuation);
    Object write(Object value, BufferedSink output, Continuation<? super Unit> continuation);
    Object getDefaultValue();
}
