/*
 * Merges TimedValue entries by taking the minimum time and the minimum value separately, so the
 * result may pair a time and a value from different entries. combine includes the existing entry,
 * and combineExcluding skips it by identity. Any entry that is not a TimedValue makes the cast
 * throw ClassCastException.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class TimedValueAggregator implements Aggregator {
    @Override
    public final Equatable combine(
            @NonNull final Collection<Equatable> others, @NonNull final Equatable existing
    ) {
        long  minTime  = Long.MAX_VALUE;
        float minValue = Float.MAX_VALUE;

        for (final Equatable entry : others) {
            final TimedValue item = (TimedValue) entry;
            if (minTime > item.time) {
                minTime = item.time;
            }
            if (minValue > item.value) {
                minValue = item.value;
            }
        }

        // Example: others (5, 2.0) and (3, 4.0) with existing (7, 1.0) give minTime 3 and minValue
        // 1.0, so the result is (3, 1.0). With no others, the result copies existing.
        minValue = minValue > ((TimedValue) existing).value ? ((TimedValue) existing).value : minValue;
        minTime = minTime > ((TimedValue) existing).time ? ((TimedValue) existing).time : minTime;

        return new TimedValue(minTime, minValue);
    }

    @Override
    public final Equatable combineExcluding(
            @NonNull final Collection<Equatable> others, @NonNull final Equatable existing
    ) {
        long  minTime  = Long.MAX_VALUE;
        float minValue = Float.MAX_VALUE;

        for (final Equatable entry : others) {
            // Only the very same object is skipped; an equal but distinct entry still counts. If
            // nothing remains, the result is (Long.MAX_VALUE, Float.MAX_VALUE).
            if (entry == existing) {
                continue;
            }

            final TimedValue item = (TimedValue) entry;

            if (minTime > item.time) {
                minTime = item.time;
            }
            if (minValue > item.value) {
                minValue = item.value;
            }
        }

        return new TimedValue(minTime, minValue);
    }
}
