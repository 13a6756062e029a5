/*
 * Interface for merging one existing Equatable entry with a collection of others, in a variant
 * that includes the existing entry and one that leaves it out.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public interface Aggregator {
    Equatable combine(@NonNull Collection<Equatable> others, @NonNull Equatable existing);

    Equatable combineExcluding(@NonNull Collection<Equatable> others, @NonNull Equatable existing);
}
