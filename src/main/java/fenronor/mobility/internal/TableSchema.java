/*
 * Declares the name and column list a table class supplies.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public interface TableSchema {

	public String getTableName();

	public ArrayList getColumns();
}
