package fenronor.mobility.internal;

public abstract class Settings2
{
	final int limit;
	final String label;
	protected Settings2(int limit, String label)
	{
		super();
		this.limit = limit;
		this.label = label;
	}
}
