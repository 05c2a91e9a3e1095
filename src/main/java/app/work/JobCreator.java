package app.work;

import android.content.Context;

import java.util.UUID;

import app.future.ResultFuture;

/**
 * Like TaskCreator, but takes a JobSpec instead of raw input.
 */
public interface JobCreator {
    ResultFuture create(Context context, UUID uuid, JobSpec spec);
}
