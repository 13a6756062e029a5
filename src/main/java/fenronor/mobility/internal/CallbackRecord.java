/*
 * A ScheduledTask that, when notified, hands its payload to the Crypto.CryptoCallback given at
 * construction. The timing values, flags and map go straight to the superclass.
 */
package fenronor.mobility.internal;

import java.util.TreeMap;

public final class CallbackRecord extends ScheduledTask {

	private Crypto.CryptoCallback callback;
	
	protected CallbackRecord(String name, long delay, long interval, TreeMap map,
			 boolean repeating, boolean immediate, Crypto.CryptoCallback callback) {
	      super(name, delay, interval, repeating, immediate, map);
	      this.callback = callback;
	}
	
	@Override
	public final void notifyListener() {
	      callback.invoke(payload);
	}
	
}
