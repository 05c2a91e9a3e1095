package app.work;

import android.content.Context;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Builds a ListenableFuture for one task from context, id and input.
 */
public interface TaskCreator {
    ListenableFuture<Void> create(Context context, UUID uuid, androidx.work.Data input);
}
