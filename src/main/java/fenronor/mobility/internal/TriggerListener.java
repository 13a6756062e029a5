/*
 * Detector callbacks; ThresholdDetector calls onTrigger when its hit limit is reached.
 */
package fenronor.mobility.internal;

public abstract interface TriggerListener
{
    public abstract void onTrigger();

    public abstract void onReset();
}
