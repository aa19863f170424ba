package com.aldelix.browser;

import com.aldelix.net.ssl.ServerCertificateManager;
import com.aldelix.trainer.model.SystemProperties;
import com.aldelix.util.Debug;
import com.aldelix.util.RegexPlistParser;
import com.aldelix.util.TextFactory;
import com.dalvinia.realbrowsers.model.browsers.BrowserContext;
import com.dalvinia.realbrowsers.model.browsers.BrowserInstance;
import com.dalvinia.realbrowsers.model.browsers.BrowserType;
import com.dalvinia.realbrowsers.model.browsers.ChromeBrowserInstance;
import com.dalvinia.realbrowsers.recording.RealBrowserRecorder;
import com.dalvinia.util.FileUtilities;
import com.dalvinia.util.usage.SessionLog;
import com.dalvinia.util.usage.UsageLoggingManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Chrome extends Browser {
	private static final long serialVersionUID = -8367640417209481942L;

	public static boolean SETUP_COMPLETE = false;

	public Chrome(String name, String version, File path) {
		super(name, version, path);
		System.err.println("### Chrome constructor - BUILD 2025-12-12-A ###");
		setUseSystemSettings(true);
		setClearCache(true);
		setClearCookies(true);
	}
	
	@Override
	public boolean getContinueRecordingAfterProcessExit() {
		return true;
	}
	
	/**
	 * Close Chrome browser processes.
	 * On Windows only Chrome processes using a WebPerformance_Chrome_ profile are terminated;
	 * on macOS all "Google Chrome" processes are killed.
	 */
	@Override
	public void close(boolean graceful) {
		// Call super first to handle basic process cleanup
		super.close(graceful);

		// Detect operating system for platform-specific commands
		String os_name = System.getProperty("os.name", "");
		boolean is_windows = os_name.toLowerCase().contains("windows");
		boolean is_OSX = os_name.toLowerCase().contains("mac os x") || os_name.toLowerCase().contains("darwin");

		// super.close runs first. The forced kill below then runs whether or not graceful is set.
		if (is_windows) {
			try {
				// Close Chrome processes using the user data directory as identification
				// This ensures we only close the Chrome instance started by the RDV Recorder
				String psCommand = "Get-WmiObject Win32_Process | Where-Object { $_.Name -eq 'chrome.exe' -and $_.CommandLine -like '*WebPerformance_Chrome_*' } | ForEach-Object { $_.Terminate() }";
				ProcessBuilder pb = new ProcessBuilder("powershell.exe", "-Command", psCommand);
				Process p = pb.start();
				
				// Add timeout to prevent hanging indefinitely
				boolean finished = p.waitFor(10, TimeUnit.SECONDS);
				
				if (finished) {
					int exitCode = p.exitValue();
					if (exitCode == 0) {
						Debug.log.out("Chrome.close() - Successfully closed recording Chrome processes");
					} else {
						// A non-zero exit code is logged as "none found", even though other
						// failures also end up here.
						Debug.log.out("Chrome.close() - No recording Chrome processes found to close (exit code: " + exitCode + ")");
					}
				} else {
					Debug.log.out("Chrome.close() - PowerShell command timed out after 10 seconds, forcibly destroying process");
					p.destroyForcibly();
				}
			} catch (Exception e) {
				Debug.log.out("Chrome.close() - Failed to close Chrome processes with PowerShell", e);
			}
		} else if (is_OSX) {
			try {
				// Close Chrome processes on macOS using pkill
				ProcessBuilder pb = new ProcessBuilder("pkill", "-f", "Google Chrome");
				Process p = pb.start();
				int exitCode = p.waitFor();
				if (exitCode == 0) {
					Debug.log.out("Chrome.close() - Successfully closed Chrome processes on macOS");
				} else {
					Debug.log.out("Chrome.close() - No Chrome processes found to close on macOS (exit code: " + exitCode + ")");
				}
			} catch (Exception e) {
				Debug.log.out("Chrome.close() - Failed to close Chrome processes with pkill on macOS", e);
			}
		}
	}

	public static void setupBrowserExtensions(String wpicore_source_location) throws IOException {
		Debug.log.out("Chrome.setupBrowserExtensions() - START");
		Debug.log.out("  wpicore_source_location: " + wpicore_source_location);
		
		// Install CHROME extension
		File workspaceDir = new File(SystemProperties.getWorkspaceLocation());
		if (!workspaceDir.exists()) {
			Debug.log.out("  Creating workspace directory: " + workspaceDir.getAbsolutePath());
			workspaceDir.mkdirs();
		}
		String strDest = SystemProperties.getWorkspaceLocation() + "/browser/";
		File fDest = new File(strDest);

		String strSource = wpicore_source_location + "/browser";
		File fSource = new File(strSource);
		
		Debug.log.out("  Source: " + fSource.getAbsolutePath());
		Debug.log.out("  Source exists: " + fSource.exists());
		Debug.log.out("  Source is directory: " + fSource.isDirectory());
		Debug.log.out("  Destination: " + fDest.getAbsolutePath());
		
		// The source must exist, because the extension files later injected with the recorder URL
		// come from this copy.
		if (!fSource.exists()) {
			throw new IOException("Chrome browser extension source directory not found: " + fSource.getAbsolutePath());
		}

		// The copy overwrites the workspace copy, which resets the extension files to their
		// placeholder form before injection.
		FileUtilities.copyDirectory(fSource, fDest);
		Debug.log.out("  Browser extension directory copied successfully");
								
		// This is set only after a successful copy. An exception leaves it false.
		SETUP_COMPLETE = true;	
	}
	
	/**
	 * Inject the recorder URL into the WebPerformance Recorder Chrome extension.
	 * This must be called before loading the extension into the browser.
	 */
	public static void injectRecorderUrl() throws IOException {
		String strURL = RealBrowserRecorder.getInstance().getRecorderURL();
		Debug.log.out("Chrome.injectRecorderUrl() - URL: " + strURL);
		
		// Inject into both extension files
		injectUrlIntoExtensionSource(SystemProperties.getWorkspaceLocation() + "/browser/chrome/wprecorder.js", strURL);
		injectUrlIntoExtensionSource(SystemProperties.getWorkspaceLocation() + "/browser/chrome/server-communication.js", strURL);
	}
	
	/**
	 * Inject the Real Browser Edition (RBE) recorder URL into the Chrome extension.
	 * This must be called before loading the extension in Real Browser mode.
	 */
	public static void injectRealBrowserRecorderUrl() throws IOException {
		// Get the base recorder URL and convert it to RBE path
		String baseUrl = RealBrowserRecorder.getInstance().getRecorderURL();
		String rbeUrl;
		
		// A null base URL, or one without "/rbi/", falls back to the fixed localhost URL, so the
		// extension always receives a non-null URL here.
		if (baseUrl != null && baseUrl.contains("/rbi/")) {
			// Replace /rbi/{clientId}/ with /rbi/be/ for Real Browser Edition
			rbeUrl = baseUrl.replaceFirst("/rbi/[a-z]+/", "/rbi/be/");
		} else {
			// Fallback to default RBE URL
			rbeUrl = "https://localhost:4112/rbi/be/";
			Debug.log.out("Chrome.injectRealBrowserRecorderUrl() - Warning: base URL not set, using fallback: " + rbeUrl);
		}
		
		Debug.log.out("Chrome.injectRealBrowserRecorderUrl() - URL: " + rbeUrl);
		
		// Inject into both extension files
		String extensionDir = SystemProperties.getWorkspaceLocation() + "/browser/chrome";
		injectUrlIntoExtensionSource(extensionDir + "/wprecorder.js", rbeUrl);
		injectUrlIntoExtensionSource(extensionDir + "/server-communication.js", rbeUrl);
	}
	
	public static String getBrowserExtensionLocation() {
	      return SystemProperties.getWorkspaceLocation() + "/browser/chrome";
	}
	
	@Override
	public boolean isRealBrowsersSupported() {
		return true;
	}
	
	@Override
	public boolean needsSoftwareUpdate() {
		return !isRealBrowsersVersionCompatible();
	}
	
	public boolean isRealBrowsersVersionCompatible() {
        // Matching is by prefix only, so for example "40.0.2214.115" is compatible and "41.0" is
        // not. needsSoftwareUpdate reports the inverse.
        for (String compatible_version: COMPATIBLE_VERSION_PREFIXES) {
	        if (getVersion().startsWith(compatible_version))
	          return true; 
	    }
	    return false;
	}

	@Override
	public BrowserInstance getBrowserInstance(BrowserContext context) {
		String path = getPath();

		// if this is an OSX bundle, need to insert the Contents/MacOS/Google Chrome part
		// so the ProcessBuilder can execute the app on the command line
		if (System.getProperty("os.name", "").toLowerCase().contains ("mac os x")) {
			// This lets the instance execute the bundle's binary directly, and the path matches
			// the one getExecutionArguments builds for real-browser recording.
			path = path + "/Contents/MacOS/Google Chrome"; 
		}

		return ChromeBrowserInstance.createInstance(path, context);
	}
	
	@Override
	public BrowserType getType() {
		return BrowserType.Chrome;
	}
	
	/**
	 * Check if developer mode is enabled in the Chrome preferences for our recording profile.
	 * @return true if developer_mode is set to true or the preferences can't be read, false otherwise
	 */
	public static boolean isDeveloperModeEnabled() {
		File prefsFile = new File(getRecordingProfilePath() + "/Default/Preferences");
		if (!prefsFile.exists()) {
			// A missing file counts as enabled, and read errors also yield true. A false result
			// comes only from a readable file without the exact text.
			return true; // No preferences file means fresh profile, we'll enable it
		}
		
		try {
			String content = FileUtilities.loadTextFile(prefsFile);
			return content.contains("\"developer_mode\":true") || content.contains("\"developer_mode\": true");
		} catch (IOException e) {
			Debug.log.out("Chrome.isDeveloperModeEnabled() - Failed to read preferences", e);
			return true; // Assume it's OK to proceed
		}
	}
	
	/**
	 * Modify Chrome preferences to enable developer mode in the recording profile.
	 * This allows the RDV extension to be loaded without showing warning dialogs.
	 */
	public static void ensureDeveloperModeEnabled() {
		File prefsFile = new File(getRecordingProfilePath() + "/Default/Preferences");
		
		try {
			String content = null;
			boolean freshProfile = !prefsFile.exists();
			
			if (!freshProfile) {
				content = FileUtilities.loadTextFile(prefsFile);
			}
			
			// For a fresh profile, create minimal JSON with developer_mode enabled
			if (freshProfile || content == null || content.trim().isEmpty() || content.trim().equals("{}")) {
				// This JSON matches the check in isDeveloperModeEnabled, so a later call returns
				// true.
				content = "{\"extensions\":{\"ui\":{\"developer_mode\":true}}}";
				prefsFile.getParentFile().mkdirs();
				FileUtilities.saveTextFile(prefsFile, content);
				Debug.log.out("Chrome.ensureDeveloperModeEnabled() - Developer mode enabled in recording profile (fresh profile)");
				return;
			}
			
			// Check if developer mode is already enabled
			if (content.contains("\"developer_mode\":true") || content.contains("\"developer_mode\": true")) {
				return; // Already enabled
			}
			
			// Existing profile - add developer_mode to the extensions.ui section
			if (content.contains("\"extensions\"")) {
				// Find extensions section and add/modify developer_mode
				if (content.contains("\"ui\"")) {
					// "ui" exists - add developer_mode to it
					// Handle empty ui section first, as the general replacement would leave a trailing comma
					if (content.contains("\"ui\":{}") || content.contains("\"ui\": {}")) {
						content = content.replace("\"ui\":{}", "\"ui\":{\"developer_mode\":true}");
						content = content.replace("\"ui\": {}", "\"ui\": {\"developer_mode\":true}");
					} else {
						content = content.replace("\"ui\":{", "\"ui\":{\"developer_mode\":true,");
						content = content.replace("\"ui\": {", "\"ui\": {\"developer_mode\":true,");
					}
				} else {
					// No "ui" in extensions - add it
					content = content.replace("\"extensions\":{", "\"extensions\":{\"ui\":{\"developer_mode\":true},");
					content = content.replace("\"extensions\": {", "\"extensions\": {\"ui\":{\"developer_mode\":true},");
				}
			} else {
				// No extensions section at all - add it at the start
				content = content.replaceFirst("\\{", "{\"extensions\":{\"ui\":{\"developer_mode\":true}},");
			}
			
			prefsFile.getParentFile().mkdirs();
			FileUtilities.saveTextFile(prefsFile, content);
			Debug.log.out("Chrome.ensureDeveloperModeEnabled() - Developer mode enabled in recording profile");
		} catch (IOException e) {
			Debug.log.out("Chrome.ensureDeveloperModeEnabled() - Failed to update preferences", e);
			// Don't throw - we'll still try to launch Chrome
		}
	}
	
	@Override
	public void clearCache() {
		File defaultFolder = new File(getRecordingProfilePath(), "Default");
		if (!defaultFolder.exists()) {
			return;
		}
		
		// Clear cache directories in the recording profile
		String[] cacheDirNames = { "Cache", "Code Cache", "GPUCache" };
		for (String cacheDirName : cacheDirNames) {
			File cacheDir = new File(defaultFolder, cacheDirName);
			if (cacheDir.exists()) {
				Debug.log.out("Chrome.clearCache() - Clearing: " + cacheDir.getAbsolutePath());
				FileUtilities.deleteDirectoryContents(cacheDir);
			}
		}
	}
	
	@Override
	public void clearCookies() {
		// Clear cookies and authentication data in the recording profile
		File defaultFolder = new File(getRecordingProfilePath(), "Default");
		if (!defaultFolder.exists()) {
			return;
		}
		
		// Clear cookies SQLite database and journal file
		String[] authFiles = {
			"Cookies",
			"Cookies-journal",
			"Login Data",
			"Login Data-journal",
			"Login Data For Account",
			"Login Data For Account-journal",
			"Web Data",
			"Web Data-journal"
		};
		
		for (String filename : authFiles) {
			File file = new File(defaultFolder, filename);
			if (file.exists()) {
				Debug.log.out("Chrome.clearCookies() - Deleting: " + file.getAbsolutePath());
				if (!file.delete()) {
					Debug.log.out("Chrome.clearCookies() - Failed to delete: " + file.getAbsolutePath());
				}
			}
		}
		
		// Clear local storage and session storage
		String[] storageDirs = {
			"Local Storage",
			"Session Storage",
			"WebStorage"
		};
		
		for (String dirName : storageDirs) {
			File dir = new File(defaultFolder, dirName);
			if (dir.exists()) {
				Debug.log.out("Chrome.clearCookies() - Clearing: " + dir.getAbsolutePath());
				FileUtilities.deleteDirectoryContents(dir);
			}
		}
	}
	
	@Override
	public void scanForUpgrade() throws IOException {
		// For a Windows chrome.exe path this rescans the sibling version directories. The version
		// is kept when none is found, as for a Chrome on macOS or Linux.
		String version = determineVersion(new File(getPath()));
		if (version != null)
			setVersion(version);
	}
	
	@Override
	public boolean allowConfigureWhileRunning(boolean real_browser) {
		// Configuring is allowed only when not in real-browser mode.
		return !real_browser;
	}

	@Override
	protected List<String> getExecutionArguments(boolean include_executable, String url, BrowserLaunchContext blc) {
		System.err.println("### Chrome.getExecutionArguments - BUILD 2025-12-12-A ###");
		System.err.println("### BrowserLaunchContext: " + blc);
		System.err.println("### include_executable: " + include_executable);
		System.err.println("### url: " + url);
		List<String> args = new ArrayList<String>();
		
		// Detect operating system for platform-specific commands
		String os_name = System.getProperty("os.name", "");
		boolean is_windows = os_name.toLowerCase().contains("windows");
		boolean is_OSX = os_name.toLowerCase().contains("mac os x") || os_name.toLowerCase().contains("darwin");

		if (is_windows) {
			// On operating systems other than Windows and macOS the list is returned empty.
			if (include_executable) {
				args.add(getPath());
			}

			// Add Chrome-specific configuration arguments
			args.addAll(getChromeConfigurationArgs(blc));

			// Add proxy server argument if recording from external app
			if (blc == BrowserLaunchContext.EXTERNAL_RECORDING_WINDOW) {
				// Fixed local proxy ports are used, HTTP on 2525 and HTTPS on 2526.
				args.add("--proxy-server=http=127.0.0.1:2525;https=127.0.0.1:2526");
			}

			// On Windows the URL stays the last argument, after all flags.
			if (url != null) {
				// only add the URL if specified
				args.add(url);
			}
		} else if (is_OSX) {
			if (!include_executable) {
				// On macOS the executable must be part of the command, because either the binary
				// path or `open -a <bundle>` leads the list.
				throw new IllegalArgumentException("path required on Mac");
			}

			// On OSX the path used is the app bundle
			args.clear();

			// Build Chrome configuration arguments for conditional application below
			List<String> chrome_args = getChromeConfigurationArgs(blc);

			// For Real Browsers recording on macOS, execute the binary directly with the
			// configuration arguments and --disable-restore-session-state.
			// For other contexts (normal Configure mode), use the `open` utility so the app bundle
			// is opened properly on macOS.
			if (blc == BrowserLaunchContext.REAL_BROWSER_RECORDING && !chrome_args.isEmpty()) {
				String chrome_binary = getPath() + "/Contents/MacOS/Google Chrome";
				args.add(chrome_binary);
				args.addAll(chrome_args);
				args.add("--disable-restore-session-state");
				if (url != null) {
					args.add(url);
				}
			} else {
				args.add("open");
				args.add("-W");
				args.add("-a");
				args.add(getPath());

				// Add all Chrome configuration arguments conditionally for the open utility
				if (!chrome_args.isEmpty()) {
					// Everything after "--args" is handed to the app by `open`. The URL is added
					// only inside this block, so it is dropped if chrome_args is empty.
					args.add("--args");
					args.addAll(chrome_args);
					args.add("--disable-restore-session-state");
					if (url != null) {
						args.add(url);
					}
				}
			}

			// Log the full Chrome launch command
			System.err.println("### CHROME LAUNCH COMMAND ###");
			for (int i = 0; i < args.size(); i++) {
				System.err.println("  args[" + i + "]: " + args.get(i));
			}
			System.err.println("### END COMMAND ###");
		}
		
		return args;
	}
	
	/**
	 * Get the path to the Chrome recording profile directory.
	 */
	public static String getRecordingProfilePath() {
		return SystemProperties.getWorkspaceLocation() + "/chrome-recording-profile";
	}
	
	/**
	 * Get Chrome configuration arguments based on user preferences.
	 * Generates command-line arguments to configure Chrome's behavior:
	 * - Incognito mode when Clear Cache or Clear Cookies is checked
	 *   (not used for Real Browsers recording)
	 * 
	 * @param blc The browser launch context (determines which profile to use)
	 * @return List of Chrome command-line arguments
	 */
	private List<String> getChromeConfigurationArgs(BrowserLaunchContext blc) {
		List<String> args = new LinkedList<String>();
		
		// Incognito mode: Enabled when either Clear Cache or Clear Cookies is checked,
		// EXCEPT during Real Browsers recording
		if ((getClearCache() || getClearCookies()) && blc != BrowserLaunchContext.REAL_BROWSER_RECORDING) {
			args.add("--incognito");
		}
		
		// Chrome profile directory: Use designated recording profile for Real Browser recording,
		// or a fresh temp profile for regular recording
		String profileDir;
		if (blc == BrowserLaunchContext.REAL_BROWSER_RECORDING) {
			// Use the persistent recording profile directory
			profileDir = getRecordingProfilePath();
			// Ensure the directory exists
			File profileDirFile = new File(profileDir);
			if (!profileDirFile.exists()) {
				profileDirFile.mkdirs();
			}
			
			// Add --proxy-bypass-list so Chrome accesses localhost directly
			// This is required so the extension can communicate with the recorder server
			args.add("--proxy-bypass-list=localhost,127.0.0.1,::1");
			
			// Add --no-first-run to prevent first-run experience dialogs
			args.add("--no-first-run");
			
			// Add --hide-crash-restore-bubble to suppress the notification bubble
			args.add("--hide-crash-restore-bubble");
			
			// Trust certificates signed by the recorder's CA for the localhost recorder server
			String spkiPin = getRecordingCertSpkiPin();
			// With no pin the flag is omitted, and the recording profile then gets no exception
			// for the recorder's certificate.
			if (spkiPin != null) {
				args.add("--ignore-certificate-errors-spki-list=" + spkiPin);
			}
			
			// Add --test-type to suppress the infobar shown for the cert-errors flag
			args.add("--test-type");
		} else {
			// For other contexts, use a fresh temporary profile directory
			profileDir = System.getProperty("java.io.tmpdir") + "WebPerformance_Chrome_" + System.currentTimeMillis();
		}
		args.add("--user-data-dir=" + profileDir);
		
		return args;
	}

	/**
	 * Compute the {@code --ignore-certificate-errors-spki-list} pin for the recording profile:
	 * the base64-encoded SHA-256 hash of the recorder CA's public key (DER-encoded SPKI).
	 * <p>
	 * Returns null if the CA certificate isn't available or the pin can't be computed;
	 * the caller then skips the flag.
	 */
	private static String getRecordingCertSpkiPin() {
		try {
			X509Certificate ca = ServerCertificateManager.getInstance().getCACertificate();
			if (ca == null) {
				Debug.log.out("Chrome.getRecordingCertSpkiPin() - no CA certificate available; recording profile will not trust the localhost backend");
				return null;
			}
			byte[] spki = ca.getPublicKey().getEncoded();
			// The pin is base64(SHA-256(DER SubjectPublicKeyInfo)). A SHA-256 digest is 32 bytes,
			// which base64-encodes to a 44-character string ending in one "=".
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(spki);
			return Base64.getEncoder().encodeToString(digest);
		} catch (Exception e) {
			Debug.log.out("Chrome.getRecordingCertSpkiPin() - could not compute SPKI pin", e);
			return null;
		}
	}

	public static ArrayList<Browser> findInstallations() {
		
		// Detect operating system for platform-specific browser discovery
		String os_name = System.getProperty("os.name", "").toLowerCase();
		
		ArrayList<Browser> chromes = null;
		boolean is_windows = os_name.contains("windows");
		// Each OS block replaces the result, and on an unrecognised OS null is returned.
		boolean is_OSX = os_name.contains("mac os x") || os_name.contains("darwin");
	
		if (is_windows) {
			// Use Windows-specific environment-variable-based discovery method
		 	chromes = findInstallationsWindows();
		}

		if (is_OSX) {
			String [] browsers = new String [] {"Google Chrome.app"};
			chromes = findInstallationsOSX(browsers);
		}
		
		if (os_name.contains("linux")) {
			// Use Linux-specific filesystem-based discovery method
			chromes = findInstallationsLinux();
		}
		
		// Track when a supported RB browser is detected for Real Browsers feature usage metrics
		if (chromes != null && chromes.size() > 0) {
			UsageLoggingManager.getInstance().getSessionLog().incrementFeatureCount(SessionLog.HAS_SUPPORTED_RB_BROWSER);
		}
		
		return chromes;
	}
	
	public static ArrayList<Browser> findInstallationsLinux() {
		ArrayList<Browser> browser_list = new ArrayList<Browser>();
		
		// Common Chrome executable locations on Linux
		String[] paths = {
			"/usr/bin/google-chrome-stable",
			"/usr/bin/google-chrome",
			"/opt/google/chrome/google-chrome"
		};
		
		for (String path : paths) {
			File chrome_exe = new File(path);
			if (chrome_exe.exists() && chrome_exe.canExecute()) {
				// Try to get version from `<executable> --version`
				String version = "unknown";
				try {
					Process p = new ProcessBuilder(path, "--version").redirectError(ProcessBuilder.Redirect.DISCARD).start();
					p.getOutputStream().close();
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line = reader.readLine();
					if (line != null) {
						line = line.trim();
						    // Format is usually: "Google Chrome XX.X.XXXX.XXX"
						    if (line.startsWith("Google Chrome ")) {
						        version = line.substring("Google Chrome ".length()).trim();
						    }
						}
					// The first line is read before waiting, so the child is not blocked on a full
					// output pipe for this single line.
					p.waitFor();
					reader.close();
				} catch (Exception e) {
					Debug.log.out("Chrome.findInstallationsLinux() - failed to get version", e);
				}
				
				browser_list.add(new Chrome(NAME, version, chrome_exe));
				// Only the first executable in path order is used. "unknown" is kept when the
				// output lacks the "Google Chrome " prefix.
				break; // Found one, that's enough
			}
		}
		
		return browser_list;
	}


	protected static ArrayList<Browser> findInstallationsOSX(String [] strExeNames) {
		ArrayList<String> searchDirs = new ArrayList<String>();
		
		// main applications folder
		searchDirs.add("/Applications/");
		
		// Getting the User directory
		String strUserDir= System.getenv("HOME");

		// User applications folder
		searchDirs.add(strUserDir + "/Applications/");
		
		ArrayList<Browser> browser_list = new ArrayList<Browser>();
		
		if (strExeNames == null) {
			return browser_list;
		}
		
		int iExeCount = strExeNames.length;
		if (iExeCount < 1) {
			return browser_list;
		}
		
		// Only the first name is searched, in /Applications first and then in the user's folder,
		// so both installs may be listed.
		String strExe = strExeNames[0];
	
		for (String searchDir: searchDirs) {
			File browser_exe = new File(searchDir, strExe);
	        	if (browser_exe.exists()) try {
	        		String version = RegexPlistParser.getVersion(browser_exe.getCanonicalPath() + "/Contents/Info.plist");
	        		if (_debug_discovery) Debug.log.out("Found Safari installation (" + version + ") at " + browser_exe.getAbsolutePath());
	        		browser_list.add(new Chrome(NAME, version, browser_exe));
	        	} catch (Exception e) {
	        		Debug.log.out("Chrome.findInstallations()", e);
	        	}
		}
		return browser_list;
	}	
	
	public static ArrayList<Browser> findInstallationsWindows() {
		ArrayList<String> envVarNames = new ArrayList<String>();
		envVarNames.add("LOCALAPPDATA");
		envVarNames.add("PROGRAMFILES");
		envVarNames.add("PROGRAMFILES(X86)");
		
		ArrayList<Browser> browser_list = new ArrayList<Browser>();
		for (String envVarName: envVarNames) {
		   	String path = System.getenv(envVarName);
		   	if (path == null)
		   		continue;
		   	// The same relative layout is tried under each root. Roots that are missing or null
		   	// are skipped, and several installs can be returned.
		   	File google_chrome_exe = new File(path, "Google\\Chrome\\Application\\chrome.exe");
		    if (! google_chrome_exe.exists())
		    	continue;
			if (_debug_discovery) Debug.log.out("Chrome.findInstallations() - chrome is in " + google_chrome_exe.getParentFile());
	    	String version_str = determineVersion(google_chrome_exe);
	    	if (version_str == null)
	    		version_str = "unknown";
	    	browser_list.add(new Chrome(NAME, version_str, google_chrome_exe));
		}
		return browser_list;
	}
	
	private static String determineVersion(File google_chrome_exe) {
		// Look in the parent directory to find the version to load:
	    File [] files = google_chrome_exe.getParentFile().listFiles();
	    BrowserVersion highest_version = null; 
		if (files != null) 
			for (File file: files) {
				BrowserVersion this_version = BrowserVersion.parse(file.getName());
				if (!file.isDirectory())
					continue;
				if (this_version == null)
					continue;
				if (highest_version == null) 
					highest_version = this_version;
				else if (this_version.atLeast(highest_version))
					highest_version = this_version;
			}
		if (highest_version == null)
			return null;
		else
			return highest_version.toString();
	}
	
	/**
	 * Inject the recorder URL into the Chrome extension source file.
	 * This replaces the ##RecorderURL## placeholder with the actual URL.
	 */
	public static void injectUrlIntoExtensionSource(String filename, String url) throws IOException {
		
		// Load the file
		File file = new File(filename);
		String script = FileUtilities.loadTextFile(file);
		
		// Replace the placeholder with the actual URL
		// Handle null URL by replacing with empty string to avoid "null" appearing in the script
		if (url == null) {
			Debug.log.out("Chrome.injectUrlIntoExtensionSource() - Warning: recorder URL is null, using empty string");
			url = "";
		}
		// Every occurrence of the placeholder is replaced, and the file is rewritten in place.
		// After one injection the placeholder is gone, so a second call on the same file changes
		// nothing. A new URL only takes effect after setupBrowserExtensions copies a fresh source
		// tree over the workspace copy.
		script = script.replace("##RecorderURL##", url);
		
		// Save the updated file
		FileUtilities.saveTextFile(file, script);
	}


	public static final String NAME = TextFactory.getText("Google_Chrome");
	private static final String [] COMPATIBLE_VERSION_PREFIXES = new String [] { "36", "37", "38", "39", "40" };
}
