/*
 * A single-method test that tells whether an accelerometer Label passes.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.accelerometerlabeling.Label;

public interface LabelFilter
{
  boolean matches(Label label);
}
