package com.dalvinia.realbrowsers.model.browsers;

/**
 * A browser executable, as a real browser of a recording or a test, in its context.
 */
public abstract class BrowserInstance {
    private final String _executable_path;
    private final BrowserContext _context;

    /**
     * Both values are kept as given and never change; subclasses decide how instances are made.
     */
    protected BrowserInstance(String executablePath, BrowserContext context) {
        _executable_path = executablePath;
        _context = context;
    }

    public String getExecutablePath() {
        return _executable_path;
    }

    public BrowserContext getContext() {
        return _context;
    }
}
