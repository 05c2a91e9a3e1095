/*
 * Creates the future that runs one job from a context, UUID and JobSpec.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

public interface JobCreator {
    ListenableFuture<Void> create(Context context, UUID uuid, JobSpec spec);
}
