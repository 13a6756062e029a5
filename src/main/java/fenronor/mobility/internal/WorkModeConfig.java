/*
 * Abstract base fixing an integer limit and a label once, through its protected constructor.
 */
package fenronor.mobility.internal;

public abstract class WorkModeConfig
{
	final int limit;
	final String label;
	protected WorkModeConfig(int limit, String label)
	{
		super();
		this.limit = limit;
		this.label = label;
	}
}
