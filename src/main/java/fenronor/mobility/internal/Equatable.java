package fenronor.mobility.internal;

import java.io.UnsupportedEncodingException;

public interface Equatable {
    // Returns true when the given entry differs from this one.
    boolean matches(Equatable other) throws UnsupportedEncodingException;
}
