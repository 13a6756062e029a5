/*
 * Aggregator whose two methods both ignore the collection and return the existing entry itself.
 * Merging therefore never alters a value, and the caller gets back the same object it passed in.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class IdentityAggregator implements Aggregator {
    @Override
    public final Equatable combine(
            @NonNull final Collection<Equatable> others, @NonNull final Equatable existing
    ) {
        return existing;
    }

    @Override
    public final Equatable combineExcluding(
            @NonNull final Collection<Equatable> others, @NonNull final Equatable existing
    ) {
        return existing;
    }
}
