package com.dalvinia.realbrowsers.model.browsers;

public class ChromeBrowserInstance extends BrowserInstance {

    /**
     * Private, so instances are made only through createInstance.
     */
    private ChromeBrowserInstance(String executablePath, BrowserContext context) {
        super(executablePath, context);
    }

    public static ChromeBrowserInstance createInstance(String executablePath, BrowserContext context) {
        return new ChromeBrowserInstance(executablePath, context);
    }
}
