/*
 * Checks how HTTP status codes and response bodies are turned into exception classes by
 * exceptionForStatus, including the conflict node id. It also checks the wait times given by
 * BackoffWaitTime.
 */
package com.amazon.clouddrive.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.ConflictError;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.PreConditionFailure;
import com.amazon.clouddrive.exceptions.ResourceNotFound;
import com.amazon.clouddrive.exceptions.RetryException;

import org.junit.Test;

public class AbstractCloudDriveOperationTest {

    @Test
    public void statusMapsToItsException() {
        // 404 and 412 have their own classes, 400 and 401 become NoRetryException, and 500 and 503
        // become RetryException. A status outside these, such as 302, gives a plain
        // CloudDriveException. A null, empty or text body does not change the class.
        assertSame(ResourceNotFound.class, AbstractCloudDriveOperation.exceptionForStatus(404, null).getClass());
        assertSame(PreConditionFailure.class, AbstractCloudDriveOperation.exceptionForStatus(412, "").getClass());
        assertSame(NoRetryException.class, AbstractCloudDriveOperation.exceptionForStatus(400, "bad").getClass());
        assertSame(NoRetryException.class, AbstractCloudDriveOperation.exceptionForStatus(401, null).getClass());
        assertSame(RetryException.class, AbstractCloudDriveOperation.exceptionForStatus(500, null).getClass());
        assertSame(RetryException.class, AbstractCloudDriveOperation.exceptionForStatus(503, null).getClass());
        assertSame(CloudDriveException.class, AbstractCloudDriveOperation.exceptionForStatus(302, null).getClass());
    }

    @Test
    public void conflictCarriesTheExistingNodeId() {
        // For 409 the node id is read from info.nodeId in a JSON body. A body that is not JSON
        // still gives a ConflictError, with a null node id rather than a thrown parse error.
        final ConflictError named = (ConflictError) AbstractCloudDriveOperation.exceptionForStatus(409,
                "{\"message\":\"exists\",\"info\":{\"nodeId\":\"n-1\"}}");
        assertEquals("n-1", named.getNodeId());
        assertNull(((ConflictError) AbstractCloudDriveOperation.exceptionForStatus(409, "not json")).getNodeId());
    }

    @Test
    public void backoffDoublesUpToOneMinute() {
        // The wait is 1000 ms doubled per retry: 0 gives 1000, 2 gives 4000, 5 gives 32000. A
        // count of 6 would give 64000 and is capped at 60000, as is any larger count. A negative
        // count gives no wait.
        assertEquals(0L, BackoffWaitTime.getNextWaitTime(-1, Object.class));
        assertEquals(1000L, BackoffWaitTime.getNextWaitTime(0, Object.class));
        assertEquals(4000L, BackoffWaitTime.getNextWaitTime(2, Object.class));
        assertEquals(32000L, BackoffWaitTime.getNextWaitTime(5, Object.class));
        assertEquals(60000L, BackoffWaitTime.getNextWaitTime(6, Object.class));
        assertEquals(60000L, BackoffWaitTime.getNextWaitTime(100, Object.class));
    }
}
