/*
 * Dagger factory for UploadDbHelper. Each get() builds a new helper from a Context supplied by the
 * provider. It then runs the members injector on that helper, so fields marked for injection are
 * set before the helper is returned.
 */
package fenronor.mobility.internal;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UploadDbHelperFactory implements Factory {
    /**
     * Set at class load; when assertions are disabled, the constructor skips its null checks.
     */
    private static boolean assertionsDisabled = (!UploadDbHelperFactory.class.desiredAssertionStatus());
    private final MembersInjector<UploadDbHelper> injector;
    private final Provider<Context> contextProvider;

    @Override
    public final Object get() {
        // Creates a fresh helper on every call, so callers never share an instance through this
        // factory.
        return MembersInjectors.injectMembers(this.injector, new UploadDbHelper(this.contextProvider.get()));
    }

    /**
     * Private so that instances come only from create(); the raw types there are passed straight
     * through.
     */
    private UploadDbHelperFactory(MembersInjector<UploadDbHelper> membersInjector, Provider<Context> provider) {
        if (!assertionsDisabled && membersInjector == null) {
            throw new AssertionError();
        }
        this.injector = membersInjector;
        if (!assertionsDisabled && provider == null) {
            throw new AssertionError();
        }
        this.contextProvider = provider;
    }

    public static UploadDbHelperFactory create(MembersInjector membersInjector, Provider provider) {
        return new UploadDbHelperFactory(membersInjector, provider);
    }
}
