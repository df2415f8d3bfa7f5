package com.solrimex.www.wxapi;

/**
 * Dispatches commands to per-command state handlers.
 * 
 */
public class CommandDispatcher {
	/**
	 * Dispatch a command to the handler for it.
	 * 
	 * @param command
	 *            , command to dispatch
	 * @param state
	 *            , state passed to the handler
	 */
	public void dispatchCommand(int command, int state) {
		// Commands 1 and 2 share one handler. Any other value, including combined bits such as 3,
		// is ignored.
		switch (command) {
		case 1:
		case 2:
			handleStateOne(state);
			break;
		case 4:
			handleStateFour(state);
			break;
		case 8:
			handleStateEight(state);
			break;
		case 16:
			handleStateSixteen(state);
			break;
		case 1024:
			handleStateKilo(state);
			break;
		default:
			break;
		}
	}

	private void handleStateOne(int state) {
		switch (state) {
		default:
			return;
		}
	}

	private void handleStateFour(int state) {
		switch (state) {
		default:
			return;
		}
	}
	private void handleStateEight(int state){
	}
	private void handleStateSixteen(int state){
	}
	private void handleStateKilo(int state){
	}
}
