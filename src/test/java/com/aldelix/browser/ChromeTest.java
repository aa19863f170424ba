package com.aldelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertThrows;

import com.aldelix.net.ssl.ServerCertificateManager;
import com.dalvinia.realbrowsers.model.browsers.BrowserContext;
import com.dalvinia.realbrowsers.recording.RealBrowserRecorder;
import com.dalvinia.util.FileUtilities;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChromeTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final String osName = System.getProperty("os.name");
	private File profile;

	@Before
	public void useTemporaryWorkspace() {
		System.setProperty("workspace", temp.getRoot().getPath());
		profile = new File(Chrome.getRecordingProfilePath(), "Default");
	}

	@After
	public void restoreOsName() {
		System.setProperty("os.name", osName);
		System.clearProperty("workspace");
	}

	@Test
	public void scanForUpgradePicksHighestVersionFolder() throws Exception {
		// Version folders sit beside the executable. The folder that is not a version must be
		// ignored.
		File exe = temp.newFile("chrome.exe");
		for (String folder : new String[] { "39.0.1.2", "40.0.2214.115", "Locales" }) {
			temp.newFolder(folder);
		}
		Chrome chrome = new Chrome(Chrome.NAME, "39.0.1.2", exe);
		chrome.scanForUpgrade();
		assertEquals("40.0.2214.115", chrome.getVersion());
		assertFalse(chrome.needsSoftwareUpdate());
		// A version above the installed one means an update is needed.
		chrome.setVersion("41.0");
		assertTrue(chrome.needsSoftwareUpdate());

		// An executable with no version folders beside it keeps the version it was given.
		File linuxExe = new File(temp.newFolder("bin"), "google-chrome");
		Chrome linuxChrome = new Chrome(Chrome.NAME, "40.0.2214.115", linuxExe);
		linuxChrome.scanForUpgrade();
		assertEquals("40.0.2214.115", linuxChrome.getVersion());
		assertFalse(linuxChrome.needsSoftwareUpdate());
	}

	@Test
	public void extensionIsInstalledWithRecorderUrlInjected() throws Exception {
		// Port 0 lets the system pick a free port, so URLs are read back from the recorder.
		System.setProperty("recorder.port", "0");
		RealBrowserRecorder recorder = RealBrowserRecorder.getInstance();
		recorder.start();
		try {
			String projectRoot = new File("").getAbsolutePath();
			Chrome.setupBrowserExtensions(projectRoot);
			Chrome.injectRecorderUrl();
			assertExtensionPostsTo(recorder.getRecorderURL());
			// Reinstalled before the second injection, since the first one replaced the
			// placeholder in these files.
			Chrome.setupBrowserExtensions(projectRoot);
			Chrome.injectRealBrowserRecorderUrl();
			// Uses the recorder's own port with the fixed path /rbi/be/.
			assertExtensionPostsTo("https://localhost:" + URI.create(recorder.getRecorderURL()).getPort() + "/rbi/be/");
		} finally {
			recorder.stop();
			System.clearProperty("recorder.port");
		}
		// A folder without the extension sources must fail with IOException.
		String noBrowserFolder = temp.newFolder("no-browser").getPath();
		assertThrows(IOException.class, () -> Chrome.setupBrowserExtensions(noBrowserFolder));
	}

	private static void assertExtensionPostsTo(String url) throws IOException {
		for (String name : new String[] { "wprecorder.js", "server-communication.js" }) {
			String script = FileUtilities.loadTextFile(new File(Chrome.getBrowserExtensionLocation(), name));
			// The URL must appear single-quoted, as a script string literal, and no placeholder
			// may remain.
			assertTrue(name, script.contains("'" + url + "'"));
			assertFalse(name, script.contains("##RecorderURL##"));
		}
	}

	@Test
	public void clearCacheAndCookiesEmptyTheRecordingProfile() throws Exception {
		File cached = new File(profile, "Cache/data_1");
		File cookies = new File(profile, "Cookies");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile() && cookies.createNewFile());
		Chrome chrome = new Chrome(Chrome.NAME, "40", new File("chrome"));
		chrome.clearCache();
		chrome.clearCookies();
		assertFalse(cached.exists());
		// Clearing removes the files but keeps their folders.
		assertTrue(cached.getParentFile().isDirectory());
		assertFalse(cookies.exists());
	}

	@Test
	public void developerModeIsEnabledOnFreshProfile() {
		Chrome.ensureDeveloperModeEnabled();
		assertTrue(new File(profile, "Preferences").isFile());
		assertTrue(Chrome.isDeveloperModeEnabled());
	}

	@Test
	public void developerModeIsAddedToExistingPreferencesAsValidJson() throws Exception {
		File preferences = new File(profile, "Preferences");
		profile.mkdirs();
		// Covers compact and spaced JSON, an extensions object without ui, and no extensions at
		// all. The unrelated key x must survive each rewrite.
		for (String before : new String[] { "{\"extensions\":{\"ui\":{}},\"x\":1}", "{\"extensions\": {\"ui\": {}},\"x\":1}",
				"{\"extensions\":{\"theme\":{}},\"x\":1}", "{\"x\":1}" }) {
			FileUtilities.saveTextFile(preferences, before);
			Chrome.ensureDeveloperModeEnabled();
			JsonNode after = new ObjectMapper().readTree(preferences);
			assertTrue(before, after.path("extensions").path("ui").path("developer_mode").asBoolean());
			assertEquals(before, 1, after.path("x").asInt());
			assertTrue(before, Chrome.isDeveloperModeEnabled());
		}
	}

	@Test
	public void realBrowserRecordingUsesProfileAndTrustsRecorderCa() throws Exception {
		// The pin is the base64 SHA-256 of the CA's encoded public key.
		byte[] spki = ServerCertificateManager.getInstance().getCACertificate().getPublicKey().getEncoded();
		String pin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(spki));
		for (String os : new String[] { "Windows 10", "Mac OS X" }) {
			System.setProperty("os.name", os);
			Chrome chrome = new Chrome(Chrome.NAME, "40", new File("chrome"));
			// Recording uses the fixed profile and not incognito, and the start URL comes last.
			List<String> args = chrome.getExecutionArguments(true, "https://example.test/", BrowserLaunchContext.REAL_BROWSER_RECORDING);
			assertTrue(os, args.contains("--user-data-dir=" + Chrome.getRecordingProfilePath()));
			assertTrue(os, args.contains("--ignore-certificate-errors-spki-list=" + pin));
			assertFalse(os, args.contains("--incognito"));
			assertEquals(os, "https://example.test/", args.get(args.size() - 1));

			args = chrome.getExecutionArguments(true, null, BrowserLaunchContext.EXTERNAL_RECORDING_WINDOW);
			assertTrue(os, args.contains("--incognito"));
		}
		// The proxy argument is checked on Windows only.
		System.setProperty("os.name", "Windows 10");
		List<String> args = new Chrome(Chrome.NAME, "40", new File("chrome")).getExecutionArguments(true, null, BrowserLaunchContext.EXTERNAL_RECORDING_WINDOW);
		assertTrue(args.contains("--proxy-server=http=127.0.0.1:2525;https=127.0.0.1:2526"));
	}

	@Test
	public void browserInstanceOnMacNamesBinaryInsideBundle() {
		System.setProperty("os.name", "Mac OS X");
		// On the Mac branch the given file is the app bundle, and the binary is expected inside
		// it.
		Chrome chrome = new Chrome(Chrome.NAME, "40", new File("/Applications/Google Chrome.app"));
		assertEquals("/Applications/Google Chrome.app/Contents/MacOS/Google Chrome",
				chrome.getBrowserInstance(new BrowserContext()).getExecutablePath());
	}
}
