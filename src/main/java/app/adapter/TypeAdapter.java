package app.adapter;

import app.async.ResumeCallback;

import okio.BufferedSink;
import okio.BufferedSource;

public interface TypeAdapter {
    Object read(BufferedSource input, ResumeCallback entity);
    Object write(Object value, BufferedSink output, ResumeCallback entity);
    Object getDefaultValue();
}
