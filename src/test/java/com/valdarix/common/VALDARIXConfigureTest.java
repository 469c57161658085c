/*
 * Checks which implementation DBTClient puts behind each manager interface once the application
 * has started, and that a proxy passes a manager's own exception through unchanged. target unwraps
 * a manager. It requires a JDK dynamic proxy whose handler is DBTInvocationHandler, then reads
 * that handler's target field by reflection. VALDARIXConfigureMainActTest uses it too. Greeter is
 * a small interface registered by class name, so the proxy path is tested without any SDK.
 */
package com.valdarix.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valdarix.common.managers.DBTAFManager;
import com.valdarix.common.managers.DBTAFManagerTest;
import com.valdarix.common.managers.DBTBuglyManager;
import com.valdarix.common.managers.DBTBuglyManagerImp;
import com.valdarix.common.managers.DBTClient;
import com.valdarix.common.managers.DBTInvocationHandler;
import com.valdarix.common.managers.DBTPayManager;
import com.valdarix.common.managers.DBTPayManagerImp;
import com.valdarix.common.managers.DBTUMManager;
import com.valdarix.common.managers.DBTUMManagerImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class VALDARIXConfigureTest {

    /** MainApp's initSDK: the Imp classes behind proxies, the Test class where no Imp exists. */
    @Test
    public void initSdkRegistersImpManagersAndFallsBackToTest() {
        // The class is taken from the unwrapped target; on the proxy itself it would be a
        // generated proxy class.
        assertSame(DBTBuglyManagerImp.class, target(DBTBuglyManager.class).getClass());
        assertSame(DBTUMManagerImp.class, target(DBTUMManager.class).getClass());
        Object pay = target(DBTPayManager.class);
        assertSame(DBTPayManagerImp.class, pay.getClass());
        // initSDK ran the pay Imp's init through the Xiaomi stand-in
        assertTrue((Boolean) ReflectionHelpers.getField(pay, "isInitSuccess"));
        // Compared without target, so the fallback DBTAFManagerTest is handed out directly, not
        // behind a proxy.
        assertSame(DBTAFManagerTest.class, DBTClient.getManager(DBTAFManager.class).getClass());

        // A registered manager's own exception reaches its caller through the proxy as thrown.
        DBTClient.registerManager(Greeter.class, Greeter.Imp.class.getName());
        try {
            // If the proxy wrapped the exception, for example in an UndeclaredThrowableException,
            // the catch would not match and fail() or the stray exception would end the test.
            DBTClient.getManager(Greeter.class).greet("");
            fail("an empty name must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    public interface Greeter {
        String greet(String name);

        class Imp implements Greeter {
            @Override
            public String greet(String name) {
                // An empty name throws; any other name gets "Hello " plus the name.
                if (name.isEmpty()) {
                    throw new IllegalArgumentException("no name");
                }
                return "Hello " + name;
            }
        }
    }

    /** The object behind the proxy that DBTClient hands out for the manager interface. */
    static Object target(Class<?> manager) {
        Object proxy = DBTClient.getManager(manager);
        assertTrue(Proxy.isProxyClass(proxy.getClass()));
        InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        assertSame(DBTInvocationHandler.class, handler.getClass());
        // getField reads the private field by name, so renaming target in DBTInvocationHandler
        // breaks these tests at run time, not at compile time.
        return ReflectionHelpers.getField(handler, "target");
    }
}
