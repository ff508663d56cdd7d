package lt.selsalix.vodafonezambia;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import lt.selsalix.vodafonezambia.webservice.Api;
import selfcare.server.SelfcareServer;

/**
 * Runs the app under Robolectric against one selfcare server stand-in on a loopback port, started
 * once for the whole run and loaded outside the sandboxes so that tests and the app share it. The
 * app's Api and AuthActivity's update check find it through system properties, set before any app
 * starts; each test begins with the seeded state, and with no subscribers or click gate left over
 * from an earlier test in the same sandbox.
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
                // Gson too, so tests can read the server's JSON state.
                .doNotAcquirePackage("com.google.gson")
                // Tests read SERVER through this class: one copy, or each sandbox starts its own server.
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        SERVER.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /** Runs inside the sandbox, so it clears the sandbox's own EventBus and ButterKnife statics. */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            try {
                setStatic(EventBus.class, "defaultInstance", null);
                setStatic(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Waits until every request of the test has its answer posted to the main looper, which is
         * cleared next: an answer posted later would run in the next test's looper, on screens that
         * are gone.
         */
        @Override
        public void afterTest(Method method) {
            try {
                Object restAdapter = field(Proxy.getInvocationHandler(Api.services), "this$0");
                ThreadPoolExecutor http = (ThreadPoolExecutor) field(restAdapter, "httpExecutor");
                long end = System.currentTimeMillis() + 5 * 60 * 1000;
                while ((http.getActiveCount() > 0 || !http.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            super.afterTest(method);
        }

        private static Object field(Object owner, String name) throws ReflectiveOperationException {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }

        private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
    }
}
