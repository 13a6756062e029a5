/*
 * Dagger singleton component that fills MobilityService's injected members from MobilityModule's
 * bindings.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {MobilityModule.class})
public interface ServiceInjector {

    void inject(MobilityService pdService);
}
