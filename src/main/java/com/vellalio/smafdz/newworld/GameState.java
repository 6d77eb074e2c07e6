/*
 * Play states of a level, including paused, reviving, failing and failed, and winning and won.
 */
package com.vellalio.smafdz.newworld;

public enum GameState {
	INIT_READY,
	RUNNING,
	PAUSED,
	REVIVING,
	REVIVE_READY,
	FAILING,
	FAILED,
	WINNING,
	WON
}
