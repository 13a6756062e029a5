/*
 * Holds one day's summed hours and sample count, which addSample increments and matchesWindow
 * totals; writeObject and readObject keep both fields in the same order.
 */
package fenronor.pd.service.userprofile.attributes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Day implements Serializable{
	
	private static final long serialVersionUID = 1L;
	double hours=0;
	int sampleCount = 0;
	
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeDouble(hours);
		out.writeInt(sampleCount);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		hours = in.readDouble();
		sampleCount = in.readInt();
	}
}
