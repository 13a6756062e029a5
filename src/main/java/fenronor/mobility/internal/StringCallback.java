package fenronor.mobility.internal;

/**
 * A callable that receives a string result.
 *
 * @hide
 */
public interface StringCallback {
    void onResult(String result);
}
