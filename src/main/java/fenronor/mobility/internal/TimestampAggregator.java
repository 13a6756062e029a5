/*
 * Merges UpdateInterval entries into a new UpdateInterval that holds the smallest time. combine
 * includes the existing entry, and combineExcluding skips that same object by identity. Any entry
 * of another type causes a ClassCastException.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class TimestampAggregator implements Aggregator {
    @Override
    public final Equatable combine(
            @NonNull final Collection<Equatable> others, @NonNull final Equatable existing
    ) {
        long minTime = Long.MAX_VALUE;

        for (final Equatable entry : others) {
            final UpdateInterval item = (UpdateInterval) entry;
            if (item.time < minTime) {
                minTime = item.time;
            }
        }

        // Example: others with times 500 and 200 and existing 300 give 200. With no others, the
        // result takes existing's time.
        minTime = ((UpdateInterval) existing).time < minTime ? ((UpdateInterval) existing).time : minTime;

        return new UpdateInterval(minTime);
    }

    @Override
    public final Equatable combineExcluding(
            @NonNull final Collection<Equatable> others, @NonNull final Equatable existing
    ) {
        long minTime = Long.MAX_VALUE;

        for (final Equatable entry : others) {
            if (entry == existing) {
                continue;
            }

            final UpdateInterval item = (UpdateInterval) entry;

            if (item.time < minTime) {
                minTime = item.time;
            }
        }

        // If others is empty or every entry was skipped, the result carries Long.MAX_VALUE.
        return new UpdateInterval(minTime);
    }
}
