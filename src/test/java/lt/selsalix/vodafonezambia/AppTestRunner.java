package lt.selsalix.vodafonezambia;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import selfcare.server.SelfcareServer;

/**
 * Runs the app under Robolectric against one selfcare server stand-in on a loopback port, started
 * once for the whole run and loaded outside the sandboxes so that tests and the app share it. The
 * app's Api and AuthActivity's update check find it through system properties, set before any app
 * starts; each test begins with the seeded state.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final SelfcareServer SERVER;

    static {
        try {
            SERVER = SelfcareServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("selfcare.endpoint", SERVER.url());
        System.setProperty("selfcare.storePage", SERVER.url() + "/store/details?id=");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("selfcare.server")
                // Tests read SERVER through this class: one copy, or each sandbox starts its own server.
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        SERVER.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
