/*
 * Gives a MobilityService its lazyDependency by wrapping a DependencyFactory in a Dagger
 * DoubleCheck lazy holder, so the dependency is built on the first get() and then reused.
 * Injectors come only from the static create method. injectMembers rejects a null target before it
 * assigns anything.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

public final class MobilityServiceMembersInjector implements MembersInjector<MobilityService> {
  private static int injectKey = 53;
  private final DependencyFactory provider;

  @Override
  public void injectMembers(MobilityService instance) {
    if (instance == null) {
      throw new NullPointerException(decodeString("")
	      .intern());
    }
    // Each call wraps the same factory in a new Lazy, so every injected service gets its own
    // cached instance.
    instance.lazyDependency = DoubleCheck.lazy(provider);
  }

  private MobilityServiceMembersInjector(DependencyFactory provider) {
    assert provider != null;
    this.provider = provider;
  }
  
  public static MobilityServiceMembersInjector create(DependencyFactory provider) {
    return new MobilityServiceMembersInjector(provider);
  }
  
  
    // Shifts each char, rotates the buffer and reverses it
    private static String decodeString(String encoded) {
      char[] input = encoded.toCharArray();
      int length = 43;
      char[] step1 = new char[length];
      for (int i = 0; i < length; i++) {
        step1[i] = (char) (((int) input[i]) + 148 );
        step1[i] -= injectKey;
      }
      char[] step2 = new char[length];
      System.arraycopy(step1, 0, step2, 0, length);
      // Rotates the buffer: the first 16 chars move to positions 27 to 42 and the remaining 27
      // move to the front, which together fill all 43 slots.
      System.arraycopy(step2, 0, step1, 27, 16);
	  System.arraycopy(step2, 16, step1, 0, 27);
	  char[] step3 = new char[length];
	  for (int i = 0; i < length; i++) {
		step3[i] = step1[length - i - 1];
      }
      return new String(step3);
    }
}
