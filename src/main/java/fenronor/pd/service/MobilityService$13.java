/*
 * Bridges ServiceBootstrap callbacks to the service, sending onChanged to access$6100 and onReady
 * to access$6200 on the stored service.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.ServiceBootstrap;

public final class MobilityService$13 implements ServiceBootstrap.Callback
{
    private MobilityService service;

    MobilityService$13(MobilityService service)
    {
        this.service = service;
    }

    @Override
    public final void onChanged()
    {
        MobilityService.access$6100(service);
    }

    @Override
    public final void onReady()
    {
        MobilityService.access$6200(service);
    }

    public MobilityService$13()
    {
    }
}
