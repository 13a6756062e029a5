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
            final Timestamp2 item = (Timestamp2) entry;
            if (item.time < minTime) {
                minTime = item.time;
            }
        }

        minTime = ((Timestamp2) existing).time < minTime ? ((Timestamp2) existing).time : minTime;

        return new Timestamp2(minTime);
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

            final Timestamp2 item = (Timestamp2) entry;

            if (item.time < minTime) {
                minTime = item.time;
            }
        }

        return new Timestamp2(minTime);
    }
}
