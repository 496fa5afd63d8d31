/*
 * Part of the stub server that stands in for the service's servers (see StubServer): a JUnit rule that makes
 * sure it runs before a test (@ClassRule or @Rule). It stays up for the rest of the JVM, shared by all tests.
 */
package stubserver;

import org.junit.rules.ExternalResource;

public final class StubServerRule extends ExternalResource {
    @Override
    protected void before() {
        StubServer.start();
    }
}
