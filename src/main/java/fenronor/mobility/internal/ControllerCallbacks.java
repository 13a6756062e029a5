package fenronor.mobility.internal;

public final class ControllerCallbacks implements TriggerListener {
    private AccelerometerLabelingController owner;

    ControllerCallbacks(AccelerometerLabelingController activationController) {
        this.owner = activationController;
    }

    @Override
    public final void onTrigger() {
        owner.labeling.start();
    }

    @Override
    public final void onReset() {

    }
}
