package app.work;

import android.content.Context;

import java.util.UUID;

import app.future.ResultFuture;

/**
 * Builds a ResultFuture for one task from context, id and input.
 */
public interface TaskCreator {
    ResultFuture create(Context context, UUID uuid, androidx.work.Data input);
}
