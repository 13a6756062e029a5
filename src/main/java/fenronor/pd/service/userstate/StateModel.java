/*
 * Abstract base for timestamped state models with a confidence that is clamped at 1 on
 * construction, with hand-written serialization of both fields.
 */
package fenronor.pd.service.userstate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class StateModel implements Serializable {
  
  private static final long serialVersionUID = 1L;

  public StateModel(long timestamp, float confidence)
  {
    this.timestamp = timestamp;
    this.confidence = confidence;
    // Only the upper bound is enforced: 1.3 becomes 1.0, while 0.4 is kept as given.
    if (confidence > 1.0F) {
      this.confidence = 1.0F;
    }
    else
      this.confidence = confidence;
  }
  
  /**
   * Subclasses must define equality; UserStateItem.equals relies on it.
   */
  @Override
  public abstract boolean equals(Object obj);
  
  /**
   * Writes confidence before timestamp; readObject must read them in the same order.
   */
  private void writeObject(ObjectOutputStream aOutputStream) throws IOException
  {
    aOutputStream.writeFloat(this.confidence);

    aOutputStream.writeLong(this.timestamp);
  }

  private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException
  {
    this.confidence = aInputStream.readFloat();
    this.timestamp = aInputStream.readLong();
  }
  
  public float confidence;
  private long timestamp;
 }
