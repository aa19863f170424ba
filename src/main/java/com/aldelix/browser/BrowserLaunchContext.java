package com.aldelix.browser;

/**
 * Why a browser is launched.
 */
public enum BrowserLaunchContext {
	/**
	 * Passed through launch to getExecutionArguments, which can vary by it.
	 */
	EXTERNAL_RECORDING_WINDOW,
	REAL_BROWSER_RECORDING
}
