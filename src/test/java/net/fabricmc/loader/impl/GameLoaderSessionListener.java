package net.fabricmc.loader.impl;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Lets JUnit load the test classes through the stand-in game loader, so that they meet the game
 * and mod classes with the mod's mixins applied, as the game would run them.
 */
public class GameLoaderSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(StubLauncher.gameLoader());
    }
}
