/*
 * Pairs a StateModel with a UserStateStatus and uses the model's concrete class to derive the
 * item's category and type name. getCategory and toString accept only ActivityStateModel and
 * LocationStateModel, and throw IllegalStateException for any other model. Equality requires the
 * same runtime class, an equal model by the model's own equals, and the same status reference.
 * Serialization writes the model and then the status, and readObject reads them back in that
 * order.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateStatus;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class UserStateItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Model associated with this state.
	 */
	public StateModel stateModel;

	/**
	 * Status associated with this state.
	 */
	public UserStateStatus status;

	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		aOutputStream.writeObject(this.stateModel);
		aOutputStream.writeObject(this.status);
	}

	private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
		this.stateModel = (StateModel) aInputStream.readObject();
		this.status = (UserStateStatus) aInputStream.readObject();
	}

	public UserStateItem(@NonNull StateModel stateModel, UserStateStatus status) {
		this.stateModel = stateModel;
		this.status = status;
	}

	public final UserStateCategory getCategory() {
		if (stateModel instanceof ActivityStateModel) {
			branchState = (branchSeed + 111) % 128;
			return UserStateCategory.Activity;
		}
		if (!(stateModel instanceof LocationStateModel)) {
			throw new IllegalStateException(decryptString("").intern());
		}
		branchState = (branchSeed + 39) % 128;
		return UserStateCategory.Location;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing getClass rather than using instanceof makes an instance of a subclass unequal
		// to a plain UserStateItem.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		UserStateItem other = (UserStateItem) obj;
		// Status is compared by reference, not with equals.
		return other.stateModel.equals(this.stateModel)
				&& other.status == this.status;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		String modelTypeName;
		if (stateModel instanceof ActivityStateModel) {
			branchState = (branchSeed + 11) % 128;
			// The type name is the name() of the model's activityType or locationType.
			modelTypeName = ((ActivityStateModel) stateModel).activityType.name();
		} else if (stateModel instanceof LocationStateModel) {
			branchState = (branchSeed + 33) % 128;
			modelTypeName = ((LocationStateModel) stateModel).locationType.name();
		} else {
			throw new IllegalStateException(decryptString("").intern());
		}

		// The text is built from a decoded piece, the type name, a decoded piece, the status name
		// and a final decoded piece, in that order.
		sb.append(decryptString("").intern())
		.append(modelTypeName)
		.append(decryptString("").intern())
		.append(status.name())
		.append(decryptString("").intern());
		return sb.toString();
	}

    /**
     * These flags choose which input form decryptString reads; with byteInput true, the byte path
     * below is taken and the other branches are skipped.
     */
    private static boolean charInput = true;
    private static boolean byteInput = true;
    // Lookup table for decoding the string literals of this class.
    private static char[] table = {};
    /**
     * Subtracted from each table entry to give the output char.
     */
    private static int offset = 136;
    // Counters stepped along some branches; they take no part in any result.
    private static int branchSeed = 0;
    private static int branchState = 1;

  /**
   * Encodes the input to bytes, rethrowing an encoding failure unchecked through sneakyThrow, and
   * then builds the output from those bytes.
   */
  private static String decryptString(String sCipherText)
  {
  branchState = (branchSeed + 37) % 128;
  byte[] bytes;
  try {
      bytes = sCipherText.getBytes("");
  } catch (UnsupportedEncodingException error) {
      throw sneakyThrow(error);
  }
  // Local copies of the static table and offset, used for every lookup below.
  char[] table = UserStateItem.table;
  int offset = UserStateItem.offset;
  if (!byteInput) {
      // The other input forms have no source here and fail on it.
      if (charInput) {
          branchSeed = (branchState + 39) % 128;
          char[] codes = null;
          char[] chars = new char[codes.length];
          for (int i = 0; i < chars.length; i++) {
              chars[i] = (char) (table[codes[chars.length - 1 - i] - 127] - offset);
          }
          return new String(chars);
      }
      int[] codes = null;
      char[] chars = new char[codes.length];
      for (int i = 0; i < chars.length; i++) {
          branchState = (branchSeed + 59) % 128;
          chars[i] = (char) (table[codes[chars.length - 1 - i] - 127] - offset);
      }
      return new String(chars);
  }
  branchSeed = (branchState + 63) % 128;
  char[] chars = new char[bytes.length];

  // Walks the bytes from last to first, so the first output char comes from the final byte. Each
  // byte plus 127 indexes table, and offset is subtracted from the entry.
  for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (table[bytes[bytes.length - 1 - i] + 127] - offset);
  }
  return new String(chars);
   } 

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original exception leaves unchanged. The RuntimeException
      // return type lets callers write throw sneakyThrow(error) to satisfy the compiler.
      throw (T) thrown;
  }
}
