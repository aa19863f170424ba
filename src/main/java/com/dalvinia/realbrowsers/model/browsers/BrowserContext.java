package com.dalvinia.realbrowsers.model.browsers;

/**
 * The context a real-browser instance is made for.
 */
public class BrowserContext {
}
