/*
 * Wraps a ServiceBootstrap as a Runnable whose run reads its callback then and calls onReady.
 */
package fenronor.mobility.internal;

public final class CallbackRunnable implements Runnable
{

  private ServiceBootstrap owner;

  public CallbackRunnable(ServiceBootstrap owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {

    owner.callback.onReady();

  }
}
