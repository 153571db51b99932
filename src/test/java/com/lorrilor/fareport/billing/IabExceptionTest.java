/*
 * Checks both IabException constructors: one builds an IabResult from a response code and message,
 * the other keeps the given result and cause, and in both the exception message is the message of
 * the result.
 */
package com.lorrilor.fareport.billing;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class IabExceptionTest {

    @Test
    public void carriesItsResultAndMessage() {
        IabException fromCode = new IabException(3, "Billing unavailable");
        assertEquals(3, fromCode.getResult().getResponse());
        assertEquals("Billing unavailable", fromCode.getMessage());

        IabResult result = new IabResult(6, "Error");
        Exception cause = new RuntimeException("io");
        IabException fromResult = new IabException(result, cause);
        assertSame(result, fromResult.getResult());
        assertEquals("Error", fromResult.getMessage());
        assertSame(cause, fromResult.getCause());
    }
}
