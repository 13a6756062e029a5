/*
 * Turns point-of-interest events into location states. Each event must carry a score and a POI,
 * and the POI's type string is matched case-insensitively against strings decoded from a private
 * table to choose a location type. Types that are null or unmatched are logged and dropped. A
 * scored event takes its score from the first argument, while an unscored one keeps 0. The
 * resulting state goes to the inherited handler with the current time.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class PoiLocationHandler extends BaseDetector
{

    public PoiLocationHandler( @NonNull final EventDispatcher dispatcher, @NonNull final UserStateChangeDetector handler, @NonNull final MobilityServiceCallback callback )
    {
        super( dispatcher, handler, callback );
        // Registers for both the scored and the unscored POI source.
        List < EventSource > supportedEvents = new ArrayList < EventSource >();
        supportedEvents.add( EventSource.POI_SCORED );
        supportedEvents.add( EventSource.POI_UNSCORED );
        registerSources( supportedEvents );
    }

    @Override
    public final void onEvent( final EventSource source, final Object ... data )
    {
        // Exactly two arguments are expected, the score first and the POI second; anything else is
        // logged and ignored.
        if ( data == null || data.length != 2 )
        {
            LogManager.getInstance().log( ServiceLoggingSettings.LogType.LOCATION_STATE, decryptString( 0, ( char ) 11408, 47 ).intern() );
            return;
        }
        UserStateLocationType type;
        // The second argument must be a POI, or the cast throws a ClassCastException.
        final String poiType = ( ( POI ) ( data[1] ) ).getType();
        if ( poiType == null )
        {
            // ALL is used as the "no match" marker here, and the check below drops it.
            type = UserStateLocationType.ALL;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 90, ( char ) 0, 6 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.SCHOOL;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 96, ( char ) 3809, 13 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.MALL;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 109, ( char ) 60322, 8 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.DOG_PARK;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 117, ( char ) 0, 16 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.PLACE_OF_WORSHIP;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 133, ( char ) 21897, 14 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.POLICE_STATION;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 147, ( char ) 43660, 11 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.PARKING_LOT;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 158, ( char ) 64226, 16 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.FOOTBALL_STADIUM;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 174, ( char ) 10513, 3 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.GYM;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 177, ( char ) 0, 7 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.AIRPORT;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 184, ( char ) 45611, 6 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.SPORTS;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 190, ( char ) 0, 15 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.RAILWAY_STATION;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 205, ( char ) 0, 5 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.HOTEL;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 210, ( char ) 0, 10 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.UNIVERSITY;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 220, ( char ) 63168, 8 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.HOSPITAL;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 228, ( char ) 3600, 12 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.FUEL_STATION;
        }
        else if ( poiType.toLowerCase().equals( decryptString( 240, ( char ) 0, 4 ).intern().toLowerCase() ) )
        {
            type = UserStateLocationType.GOLF;
        }
        else
        {
            // A type string that matches none of the table entries falls back to ALL and is
            // dropped below.
            type = UserStateLocationType.ALL;
        }
        // No state is sent for a null or unrecognised POI type, only a log entry.
        if ( type == UserStateLocationType.ALL )
        {
            LogManager.getInstance().log( ServiceLoggingSettings.LogType.LOCATION_STATE, decryptString( 47, ( char ) 0, 43 ).intern() );
            return;
        }
        float score = 0f;
        if ( source == EventSource.POI_SCORED )
        {
            // data[0] must be a Float for the scored source. It is only read after a type has been
            // matched, so a bad score on an unmatched POI goes unnoticed.
            score += ( Float ) data[0];
        }
        else
            if ( source == EventSource.POI_UNSCORED )
            {
                // no score for this source
            }
        // An unscored event is still reported, with score 0, so the handler learns the POI type.
        final LocationStateModel state = new LocationStateModel( System.currentTimeMillis(), score, type );
        handler.update( state, data );
    }


    // Variables
    private static long  xorKey     = -8419994401715846404L;
    private static int   savedState = 0;
    private static int   tempState  = 1;
    // Encrypted string table, decoded per call with a position-dependent XOR
    private static char[] decodeTable = {};

    // Functions
    private static String decryptString( final int offset, final char secondaryKey, final int length )
    {
        // Each call reads the slice decodeTable[offset, offset + length); for example, offset 90
        // with length 6 reads entries 90 to 95. Calls in onEvent use adjacent slices, so the
        // offsets and lengths must stay in step with the table contents.
        final char[] output = new char[length];
        for ( int i = 0; i < length; i++ )
        {
            final int state = tempState + 117;
            savedState = state % 128;
            if ( state % 2 != 0 )
            {
                // The character is the table entry XOR xorKey * i XOR secondaryKey, cut to 16
                // bits, so only the low 16 bits of the product matter; the same expression is used
                // on either branch.
                output[i] = ( char ) ( decodeTable[offset + i] ^ xorKey * i ^ secondaryKey );
            }
            else
            {
                output[i] = ( char ) ( decodeTable[offset + i] ^ xorKey * i ^ secondaryKey );
            }
        }
        return new String( output );
    }
}
