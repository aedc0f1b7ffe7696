/*
 * Starts the local backend server on port 8089 once for the class and stops it after all its
 * tests. The test sends a forgot-password request for an address with no account through the user
 * service. It checks the exception type, code and message that the refusal becomes.
 */
package com.zalviren.carbon.provider.network;

import static org.junit.Assert.assertEquals;

import com.zalviren.carbon.model.request.ForgotPasswordRequest;
import com.google.gson.Gson;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The network layer against the backend stand-in on its loopback port: a refusal comes back as the
 * backend's OnPurposeException.
 */
@RunWith(RobolectricTestRunner.class)
public class CarbonNetworkManagerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(8089);
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void refusalComesBackAsOnPurposeException() {
        ForgotPasswordRequest request = new ForgotPasswordRequest();
        request.setEmail("nobody@example.com");

        // test() subscribes and awaitDone blocks for up to 10 seconds; errors().get(0) throws
        // IndexOutOfBoundsException if the call succeeded or had not ended.
        Throwable error = new CarbonNetworkManager(new Gson(), input -> null).getUserService()
                .forgotPassword(request).test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);

        assertEquals(OnPurposeException.class, error.getClass());
        assertEquals("4203", ((OnPurposeException) error).getCode());
        assertEquals("No account uses nobody@example.com", error.getMessage());
    }
}
