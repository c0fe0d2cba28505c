package com.elnerel.jinxiang;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.Backend;

/** Tests against the backend stand-in: a fresh backend, loaded from the seed, per test class. */
public abstract class BackendTestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }
}
