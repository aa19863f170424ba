package com.dalvinia.realbrowsers.model.browsers;

public enum BrowserType {
    /**
     * The only value; Browser.getType returns one of these.
     */
    Chrome
}
