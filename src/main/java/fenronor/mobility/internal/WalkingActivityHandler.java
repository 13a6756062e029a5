/*
 * Builds WALKING activity states from walking readings or from the step count kept in the
 * inherited stateStore. Only the WALKING source is registered, but onEvent also handles
 * STEP_COUNT. Each result is timestamped and sent to the inherited handler, and a log message text
 * is decoded by a helper that passes two-character blocks through BlockDecipher with four fixed
 * keys.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class WalkingActivityHandler extends BaseDetector
{


    public WalkingActivityHandler( @NonNull final EventDispatcher eventDispatcher,
                                   @NonNull final UserStateChangeDetector handler,
                                   final MobilityServiceCallback callback )
    {
        super( eventDispatcher, handler, callback );
        List < EventSource > supportedEvents = new ArrayList < EventSource >();
        supportedEvents.add( EventSource.WALKING );

        registerSources( supportedEvents );
    }

    @Override
    public final void onEvent( final EventSource source, final Object ... data )
    {
        float score = 0f;

        if ( source == EventSource.WALKING )
        {
            // data[0] must be a Float; the walking score equals that reading.
            score += ( Float ) data[0];

            if ( stateStore.isEnabled() )
            {
                // The added term is zero, so the enabled flag leaves the score unchanged.
                score += 0.f;
            }
        }

        if ( source == EventSource.STEP_COUNT )
        {
            // data[0] is multiplied by zero, so the score is only the stored step count; with 120
            // steps it is 120. The cast still requires data[0] to be a Float.
            score += 0.f * ( Float ) data[0];

            score += 1f * stateStore.getStepCount();

            LogManager.getInstance().log( ServiceLoggingSettings.LogType.ACTIVITY_STATE, decryptString( "" ).intern(), stateStore.getStepCount() );
        }

        final ActivityStateModel state = new ActivityStateModel( System.currentTimeMillis(), score, UserStateActivityType.WALKING );
        handler.update( state, data );
    }

    // Fields
    private static char cipherKey1 = 4239;
    private static char cipherKey2 = 33078;
    private static char cipherKey3 = 59729;
    private static char cipherKey4 = 27155;

    // Functions
    private static String decryptString( final String input )
    {
        // The input is processed in pairs, so its length must be even or the second read of the
        // last pair throws.
        final char[] encryptedChars = input.toCharArray();
        final char[] decryptedChars = new char[encryptedChars.length];
        for ( int i = 0; i < encryptedChars.length; i += 2 )
        {
            final char[] inputBlock = new char[2];
            inputBlock[0] = encryptedChars[i];
            inputBlock[1] = encryptedChars[i + 1];
            // decipherBlock works on the two-char array in place, and the pair is read back from
            // it afterwards.
            BlockDecipher.decipherBlock( inputBlock, cipherKey1, cipherKey2, cipherKey3, cipherKey4 ); // Decipher this block.
            decryptedChars[i] = inputBlock[0];
            decryptedChars[i + 1] = inputBlock[1];
        }
        // The first decrypted char holds the text length, and the text starts at index 1; a value
        // of 5 returns chars 1 to 5.
        return new String( decryptedChars, 1, decryptedChars[0] );
    }

}
