/*
 * A Dagger factory whose get asks MobilityModule for a DeviceState and returns it through a
 * not-null check, with the message assembled from a character array on each call; create is the
 * only way to build one.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceStateFactory implements Factory {

    private final MobilityModule module;

    @Override
    public final Object get() {
        DeviceState deviceState = module.provideDeviceState();
        // Decodes the null-check message: shift each char, then rotate.
        char[] encoded = "".toCharArray();
        char[] decoded = new char[56];
        for (int i = 0; i < 56; i++) {
            // Adding 133, narrowing to char and subtracting 39 is a net shift of +94, modulo
            // 65536.
            decoded[i] = (char) ((char) (encoded[i] + 133) - 39);
        }
        char[] copy = new char[56];
        System.arraycopy(decoded, 0, copy, 0, 56);
        // With the copy as source, elements 17..55 move to the front and 0..16 to the end, a left
        // rotation by 17; no reversal follows.
        System.arraycopy(copy, 0, decoded, 39, 17);
        System.arraycopy(copy, 17, decoded, 0, 39);
        return Preconditions.checkNotNull(deviceState, new String(decoded).intern());
    }

    private DeviceStateFactory(MobilityModule module) {
        // Runs only when assertions are enabled for this class.
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public static DeviceStateFactory create(MobilityModule module) {
        return new DeviceStateFactory(module);
    }

    private static boolean assertionsDisabled = !DeviceStateFactory.class.desiredAssertionStatus();
}
