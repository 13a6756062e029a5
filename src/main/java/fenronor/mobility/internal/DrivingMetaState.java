/*
 * Tracks whether the device is driving, stopped or in between by reacting to MetaStateEvent
 * values, some of which carry a probability as their first argument. The current decision sits in
 * the inherited event field, which moves between STOPPED, TRANSITION and DRIVING along with the
 * inherited active flag and timer calls. When the timer event arrives, or the current event
 * repeats after expiryTime, the state machine gets a new state built for the current event. Each
 * event is logged before its transitions run.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final 	class DrivingMetaState
     extends ActivityState
 implements
     MetaStateHandler
 {

	// Key used by decrypt()
	private   static long xorKeyMS = -531380851699008717L;

	// Counters that are only updated from each other and never affect the results
	private static int avoidDebuggerMS = 0;

	private static int    cumulatedKeyMS = 1;

    public DrivingMetaState( StateMachine stateMachine, MobilityServiceCallback callback, AlarmScheduler alarmSchedule, StateFactory stateFactory, MetaState state, long cooldownUntil )
    {
        super( stateMachine, callback, alarmSchedule, stateFactory, state, cooldownUntil );
    }

    @Override
    public final MetaState getState()
    {
        return state;
    }

    @Override
    public final void onEvent( MetaStateEvent newEvent, Object ... arguments )
    {
    	// Stays 0 for events without a probability; every threshold below is then -1.0, so such
    	// events always pass a >= test and never pass a < test.
    	float probability = 0f;
        boolean expired = newEvent.equals( MetaStateEvent.TIMER_EXPIRED );
        // An expiryTime of 0 or less means no timer is armed, so a repeat cannot expire the state.
        if( ! expired && expiryTime > 0 )
        {
            cumulatedKeyMS = ( avoidDebuggerMS + 37 ) % 128;
            // A repeated event after the expiry time reports the current state
            expired = newEvent.equals( event ) && System.currentTimeMillis() > expiryTime;
        }

        if( expired )
        {
            // The new state is built from the current event, not the incoming one.
            stateMachine.onMetaStateEvent( stateFactory.createState( event, cooldownUntil ), event );

            // A TIMER_EXPIRED trigger skips stop; any other trigger stops this state after handing
            // over.
            if( !  newEvent.equals( MetaStateEvent.TIMER_EXPIRED ) )
            {
                stop();
            }
            return;
        }

        if( newEvent.hasProbability() )
        {
            avoidDebuggerMS = ( cumulatedKeyMS + 81 ) % 128;
        	// arguments[0] must be a Float here; a missing or differently typed argument throws.
        	probability = (((Float) arguments[ 0 ]).floatValue());
        }

        // Alternates strings from decrypt with the state, newEvent, probability, event, active,
        // expiryTime and count as they stand before this event is applied.
        LogManager.getInstance().log( ServiceLoggingSettings.LogType.DEBUG,
        		 decrypt( "" ).intern() + state, decrypt( "" ).intern(), newEvent,
                decrypt( "" ).intern(), probability,
                decrypt( "" ).intern(), event,
                decrypt( "" ).intern(), active,
                decrypt( "" ).intern(), expiryTime,
                decrypt( "" ).intern(), count );

        if( newEvent.equals( MetaStateEvent.STOPPED ) )
        {
            // A STOPPED event without a probability always stops; with one it needs at least 0.5.
            if( probability >= ( newEvent.hasProbability() ? 0.5 : -1.0 ) )
            {
                avoidDebuggerMS = ( cumulatedKeyMS + 103 ) % 128;
                stop();
                event = newEvent;

                setActive(false );
                return;
            }
        }

        if( event.equals( MetaStateEvent.STOPPED ) )
        {
            cumulatedKeyMS = ( avoidDebuggerMS + 13 ) % 128;
            // Taken only by a probability event under 0.5: any such event at 0.3 while STOPPED
            // moves to an active TRANSITION and calls start with 900000 ms (15 minutes).
            if( probability < ( newEvent.hasProbability() ? 0.5 : -1.0 ) )
            {
            	event = MetaStateEvent.TRANSITION;

                setActive(true );

                start( 900000L );

                return;
            }
        }

        if( ! event.equals( MetaStateEvent.TRANSITION ) )
        {
            if( ! newEvent.equals( MetaStateEvent.STOPPED ) )
            {
                cumulatedKeyMS = ( avoidDebuggerMS + 81 ) % 128;
                // A probability event other than STOPPED or DRIVING under 0.5 calls refreshTimer
                // with 180000 ms (3 minutes) and moves to TRANSITION without touching active.
                if( ! newEvent.equals( MetaStateEvent.DRIVING )
                        && probability < ( newEvent.hasProbability() ? 0.5 : -1.0 ) )
                {
                    cumulatedKeyMS = ( avoidDebuggerMS + 47 ) % 128;
                	refreshTimer( 180000L );

                	event = MetaStateEvent.TRANSITION;

                    return;
                }
            }
        }

        if( event.equals( MetaStateEvent.TRANSITION ) )
        {
            avoidDebuggerMS = ( cumulatedKeyMS + 5 ) % 128;
            if( newEvent.equals( MetaStateEvent.DRIVING ) )
            {
                avoidDebuggerMS = ( cumulatedKeyMS + 105 ) % 128;
                // With newEvent DRIVING the bar is 0.8, or always met without a probability; at
                // 0.75 the state stays in TRANSITION.
                if( ! ( probability >= ( newEvent.hasProbability() ? newEvent.equals( MetaStateEvent.STOPPED ) ? 0.9 : 0.8 : -1.0 ) ) )
                {
                    return;
                }

                if( ! isActive() )
                {
                    return;
                }

                cumulatedKeyMS = ( avoidDebuggerMS + 89 ) % 128;
                // DRIVING is entered only from an active TRANSITION, and entering it clears
                // active.
                event = MetaStateEvent.DRIVING;

                setActive( false );

                return;
            }
        }

        // Leaving DRIVING is considered while driving, or while in transition and active
        boolean checkOtherEvent = event.equals( MetaStateEvent.DRIVING );
        if( ! checkOtherEvent )
        {
            avoidDebuggerMS = ( cumulatedKeyMS + 35 ) % 128;
            if( event.equals( MetaStateEvent.TRANSITION ) )
            {
                cumulatedKeyMS = ( avoidDebuggerMS + 55 ) % 128;
                checkOtherEvent = isActive();
            }
        }

        if( checkOtherEvent && ! newEvent.equals( MetaStateEvent.STOPPED ) )
        {
            cumulatedKeyMS = ( avoidDebuggerMS + 25 ) % 128;
            // The bar here is 0.8, or always met without a probability.
            if( ! newEvent.equals( MetaStateEvent.DRIVING )
                    && probability >= ( newEvent.hasProbability() ? newEvent.equals( MetaStateEvent.STOPPED ) ? 0.9 : 0.8 : -1.0 ) )
            {
                // With expiryTime 5 minutes ahead, a 2-minute timer starts and newEvent is taken
                // over as an inactive event; with 1 minute left, or no timer armed, the state only
                // moves to TRANSITION.
                if( ( expiryTime - System.currentTimeMillis() ) > 120000L )
                {
                    startTimer( 120000L );
                    event = newEvent;

                    setActive(false );

                    return;
                }
                else
                {
                	event = MetaStateEvent.TRANSITION;

                    return;
                }
            }
        }

        // Any non-DRIVING event no earlier branch took, such as STOPPED at 0.4, drops DRIVING to
        // an active TRANSITION.
        if( event.equals( MetaStateEvent.DRIVING ) )
        {
            if( ! newEvent.equals( MetaStateEvent.DRIVING ) )
            {
            	event = MetaStateEvent.TRANSITION;

                setActive(true );
            }
        }
    }


    /**
     * The first char is a seed; each later char i is XORed with i times the seed and with
     * xorKeyMS, keeping the low 16 bits, so the result is one char shorter than the input.
     */
    private static String decrypt( String encrypted )
    {
        avoidDebuggerMS = ( cumulatedKeyMS + 105 ) % 128;
        char[] chars = (char[]) encrypted.toCharArray();
        char seed = chars[ 0 ];
        char[] decrypted = new char[ chars.length - 1 ];
        for( int i = 1; i < chars.length; i++ )
        {
            avoidDebuggerMS = ( cumulatedKeyMS + 13 ) % 128;
            decrypted[ i - 1 ] = (char) ( chars[ i ] ^ i * seed ^ xorKeyMS );
        }
        return new String( decrypted );
    }

}
