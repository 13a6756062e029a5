package fenronor.mobility.internal;

/**
 * A wrapper interface for a location related source.
 * 
 */
public interface LocationSource {

	/**
	 * The name of the provider.
	 * 
	 * @return the provider name.
	 */
	String getProviderName();

	boolean stop();

	boolean start(Equatable property);

	boolean isEnabled();

}
