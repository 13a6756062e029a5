/*
 * Handles events while in the running state, moving a current event among DRIVING, EXIT_CAR, STILL
 * and a confirmed walking or other event. Each step depends on confidence thresholds and on timers
 * from the base class. A TIMER_EXPIRED event, or a repeat of the current event after expiryTime,
 * hands control to the state machine with a handler built for the current event. Log labels come
 * from decode and the static table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class RunningMetaState extends ActivityState implements MetaStateHandler {
	// lookup table and shift used by decode()
	private static char[] decodeTable = {};
	private static int decodeShift = 4;

	public RunningMetaState(StateMachine stateMachine,
			MobilityServiceCallback mobilityService,
			AlarmScheduler alarmScheduler, StateFactory stateFactory,
			MetaState state, long cooldownUntil) {
		super(stateMachine, mobilityService, alarmScheduler, stateFactory,
				state, cooldownUntil);
	}

	@Override
	public final void onEvent(MetaStateEvent newEvent, Object... extra) {
		// a repeat of the current event after its expiry time only republishes the state
		if (!newEvent.equals(MetaStateEvent.TIMER_EXPIRED)
				&& !(expiryTime > 0L && newEvent.equals(event)
						&& System.currentTimeMillis() > expiryTime)) {

			// Events without confidence stay at 0.0 against a -1 threshold, so they pass every
			// '>=' test and fail every '<' test.
			float confidence = 0.0f;
			if (newEvent.hasConfidence()) {
				confidence = (float) extra[0];
			}

			Logger2.getInstance()
					.log(ServiceLoggingSettings.LogType.META_STATE,
							decode("").intern() + state, decode("").intern(),
							newEvent, decode("").intern(), confidence,
							decode("").intern(), event, decode("").intern(),
							active, decode("").intern(), expiryTime,
							decode("").intern(), count);

			switch (newEvent) {
			case DRIVING: {
				// A DRIVING reading of 0.5 or more stops the timer and makes DRIVING the current
				// event, marked inactive.
				if (confidence >= (newEvent.hasConfidence() ? 0.5 : -1)) {
					stop();
					event = newEvent;
					setActive(false);
					return;
				}
				break;
			}
			default:
				break;
			}

			// a weak event while driving starts the exit-car timer
			if (!(!event.equals(MetaStateEvent.DRIVING) || !(confidence < (newEvent
					.hasConfidence() ? 0.5 : -1)))) {

				event = MetaStateEvent.EXIT_CAR;
				setActive(true);
				// EXIT_CAR starts active here with a 300000 ms timer. Being active is what later
				// lets a confident STILL or another event leave it.
				start(300000L);
				return;
			}

			if (!event.equals(MetaStateEvent.EXIT_CAR)) {
				if (newEvent.equals(MetaStateEvent.WALKING)) {
					// walking events are handled by the checks below
				} else if (!newEvent.equals(MetaStateEvent.STILL) && ((confidence < (newEvent
								.hasConfidence() ? 0.5 : -1)) || ((event
								.equals(MetaStateEvent.WALKING)) && (confidence < (newEvent
								.hasConfidence() ? (newEvent
								.equals(MetaStateEvent.WALKING) ? 0.9
								: 0.8) : -1))))) {

					// Reached by a non-STILL, non-WALKING event below 0.5, or below 0.8 while
					// WALKING is current; for example, a 0.7 reading while WALKING lands here. The
					// active flag is left as it was.
					refreshTimer(180000L);
					event = MetaStateEvent.EXIT_CAR;

					return;
				}
			}

			if (event.equals(MetaStateEvent.EXIT_CAR)) {
				if (newEvent.equals(MetaStateEvent.STILL)) {
					// only a confident still event while active leaves exit-car
					if (!(!(confidence >= (newEvent
							.hasConfidence() ? (newEvent
							.equals(MetaStateEvent.WALKING) ? 0.9
							: 0.8) : -1)))) {

						if (isActive()) {
							event = MetaStateEvent.STILL;
							setActive(false);
						}
					}
					return;
				}
			}

			if ((event.equals(MetaStateEvent.STILL) || (event
					.equals(MetaStateEvent.EXIT_CAR) && isActive()))
					&& !newEvent.equals(MetaStateEvent.DRIVING)
					&& !newEvent.equals(MetaStateEvent.STILL)) {

				if ((confidence >= (newEvent.hasConfidence() ? (newEvent
						.equals(MetaStateEvent.WALKING) ? 0.9 : 0.8)
						: -1))) {

					// switch only if enough time is left before the expiry time
					if (newEvent.equals(MetaStateEvent.WALKING)) {
						// For example, with 200000 ms left before expiryTime, a 0.95 WALKING event
						// only sets EXIT_CAR, because 200000 is not above 240000.
						if ((expiryTime - System.currentTimeMillis()) > 240000L) {
							startTimer(240000L);
							event = newEvent;
							setActive(false);
						} else {
							event = MetaStateEvent.EXIT_CAR;
						}

					} else {

						if ((expiryTime - System.currentTimeMillis()) > 120000L) {

							startTimer(120000L);
							event = newEvent;
							setActive(false);
						} else {
							event = MetaStateEvent.EXIT_CAR;
						}
					}
					return;
				}
			}

			if (event.equals(MetaStateEvent.STILL)) {
				if (!newEvent.equals(MetaStateEvent.STILL)) {
					// any other event while still goes back to exit-car
					event = MetaStateEvent.EXIT_CAR;
					setActive(true);
				}
			}
			return;
		}

		// The state machine receives a handler built from the current event and cooldownUntil,
		// together with the event itself.
		stateMachine.onMetaStateEvent(
				stateFactory.createState(event, cooldownUntil), event);

		// A late repeat stops the timer, while TIMER_EXPIRED leaves it untouched.
		switch (newEvent) {
		case TIMER_EXPIRED: {

			break;
		}
		default:
			stop();
			break;
		}
	}

	@Override
	public final MetaState getState() {

		return state;
	}

	/**
	 * Reads the bytes from last to first. Each byte value plus 127 indexes decodeTable, and
	 * decodeShift is subtracted from the char found there.
	 */
	private static String decode(String encoded) {
		try {
			byte[] bytes = encoded.getBytes("");
			int length = bytes.length;
			char[] chars = new char[length];
			for (int i = 0; i < length; i++) {
				chars[i] = (char) (decodeTable[bytes[length - 1 - i] + 127] - decodeShift);
			}
			return new String(chars);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so checked throwables pass through unwrapped and
		// undeclared.
		throw (T) thrown;
	}
}
