/*
 * Implements ReadinessCheck by reporting ready exactly when the wrapped DeviceState reports that
 * it is moving.
 */
package fenronor.mobility.internal;

public final class ReadinessAdapter implements ReadinessCheck {
	
   private DeviceState deviceState;

   public ReadinessAdapter(DeviceState deviceState) {
      this.deviceState = deviceState;
   }

   @Override
   public final boolean isReady() {
      return this.deviceState.isMoving();
   }
   
}
