package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.util.Locale;

/**
 * A logger class that utilizes {@link ServiceLoggingSettings.LogType#d} and formats the input string as requested.
 *
 * @hide
 */
public final class FormattedLogger implements Logger {
    @Override
    public final void log(String str, Object... args) {
        LogManagerHolder.getInstance().log(ServiceLoggingSettings.LogType.d, String.format(Locale.ENGLISH, str, args));
    }
}
