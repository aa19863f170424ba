package com.aldelix.browser;

import com.aldelix.util.DebugProperties;
import com.dalvinia.realbrowsers.model.browsers.BrowserContext;
import com.dalvinia.realbrowsers.model.browsers.BrowserInstance;
import com.dalvinia.realbrowsers.model.browsers.BrowserType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * An installed browser that the recorder can configure and launch.
 */
public abstract class Browser implements Serializable {
	/**
	 * Objects saved under this UID read back only while the serialized fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the class loads; true only when the system property Browser.discovery is
	 * "true", in any case.
	 */
	public static boolean _debug_discovery = DebugProperties.getDebugState("Browser.discovery");

	private final String _name;
	private String _version;
	private final String _path;
	private boolean _use_system_settings;
	private boolean _clear_cache;
	private boolean _clear_cookies;
	/**
	 * Transient: a deserialized browser has no process, so close does nothing on it.
	 */
	private transient Process _process;

	public Browser(String name, String version, File path) {
		_name = name;
		_version = version;
		_path = path.getPath();
	}

	public String getName() {
		return _name;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public String getPath() {
		return _path;
	}

	public void setUseSystemSettings(boolean use) {
		_use_system_settings = use;
	}

	public boolean getClearCache() {
		return _clear_cache;
	}

	public void setClearCache(boolean clear) {
		_clear_cache = clear;
	}

	public boolean getClearCookies() {
		return _clear_cookies;
	}

	public void setClearCookies(boolean clear) {
		_clear_cookies = clear;
	}

	/**
	 * Starts the browser on the url, with the command line of getExecutionArguments.
	 */
	public void launch(String url, BrowserLaunchContext context) throws IOException {
		List<String> args = getExecutionArguments(true, url, context);
		// An empty argument list throws before anything starts.
		if (args.isEmpty()) {
			throw new IOException("No command line to launch " + _name + " on " + System.getProperty("os.name"));
		}
		// inheritIO sends the browser's output to this console. A second launch replaces the kept
		// process, so close then ends only the latest one.
		_process = new ProcessBuilder(args).inheritIO().start();
	}

	/**
	 * Ends the launched browser process, if there is one.
	 */
	public void close(boolean graceful) {
		if (_process != null) {
			// destroy asks the process to end; destroyForcibly ends it at once.
			if (graceful) {
				_process.destroy();
			} else {
				_process.destroyForcibly();
			}
			// Cleared so that a second close does nothing.
			_process = null;
		}
	}

	public abstract boolean getContinueRecordingAfterProcessExit();

	public abstract boolean isRealBrowsersSupported();

	public abstract boolean needsSoftwareUpdate();

	public abstract BrowserInstance getBrowserInstance(BrowserContext context);

	public abstract BrowserType getType();

	public abstract void clearCache();

	public abstract void clearCookies();

	public abstract void scanForUpgrade() throws IOException;

	public abstract boolean allowConfigureWhileRunning(boolean real_browser);

	protected abstract List<String> getExecutionArguments(boolean include_executable, String url, BrowserLaunchContext blc);
}
