package fenronor.mobility.internal;

public final class ReadinessAdapter implements ReadinessCheck {
	
   private DeviceState engine;

   public ReadinessAdapter(DeviceState engine) {
      this.engine = engine;
   }

   @Override
   public final boolean isReady() {
      return this.engine.isMoving();
   }
   
}
