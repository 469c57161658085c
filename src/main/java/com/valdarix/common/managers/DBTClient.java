/*
 * Locates one implementation per interface, kept in a shared map guarded by its own lock.
 * registerManager builds a named class with its no-arg constructor and caches a dynamic proxy that
 * forwards to it. getManager returns the cached object; if there is none, it creates, caches and
 * returns the interface's "Test" class, and throws if that class is absent. Registration must
 * therefore come before the first getManager call for an interface, because registerManager leaves
 * any existing entry, including a cached Test fallback, in place.
 */
package com.valdarix.common.managers;

import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@Keep
public class DBTClient {
  private static final Map<Class<?>, Object> managerCache = new HashMap<Class<?>, Object>();

  /**
   * 获取Manager实现类的实例,适用于没有接入SDK的默认接口函数调用. 包名下，在接口名字后加上Test的类，这个类中的接口需要实现
   *
   * @param clazz interface class
   * @return 接口的实现类实例
   */
  public static <T> T getManager(Class<T> clazz) {
    // Only interfaces are accepted, because both the proxy and the "Test" naming rule depend on an
    // interface type.
    if (!clazz.isInterface()) {
      throw new IllegalArgumentException("clazz must be interface");
    }

    @SuppressWarnings("unchecked") T serviceInstance = null;
    synchronized (managerCache) {
      Object obj = managerCache.get(clazz);
      if (obj == null) {
        // 没有实现类的实例，就创建
        String className = clazz.getName() + "Test";
        obj = newInstance(className);

        if (obj == null) {
          throw new IllegalArgumentException(clazz.getName() + " miss Test class");
        } else {
          serviceInstance = (T) obj;
        }

        // Caching makes every later call for this interface return this same instance.
        managerCache.put(clazz, obj);
      } else {
        serviceInstance = (T) obj;
      }

      return serviceInstance;
    }
  }

  /**
   * 注册接口实现类，用法与getManager一样，提供className
   */
  public static <T> void registerManager(Class<T> clazz, String className) {
    if (!clazz.isInterface()) throw new IllegalArgumentException("clazz must be interface");
    synchronized (managerCache) {
      Object serviceInstance = managerCache.get(clazz);

      // A second registration for an interface that already has an entry is silently ignored.
      if (serviceInstance == null) {
        Object realService = newInstance(className);

        if (realService != null) {
          // Callers get an object that implements only the interface, and each call goes through
          // DBTInvocationHandler to the real instance.
          serviceInstance = Proxy.newProxyInstance(clazz.getClassLoader(),
              new Class<?>[] { clazz }, new DBTInvocationHandler(realService));

          managerCache.put(clazz, serviceInstance);
        } else {
          // Nothing is cached here, so getManager will fall back to the Test class.
          UserApp.LogD("没有配置：" + className);
        }
      }
    }
  }

  /**
   * After removal, the next getManager call creates a fresh Test instance, or a later
   * registerManager can take effect.
   */
  public static <T> void unregisterManager(Class<T> clazz) {
    managerCache.remove(clazz);
  }

  /**
   * The class needs a public no-arg constructor; any reflection failure is logged and returns
   * null.
   */
  private static Object newInstance(String className) {
    Object object = null;
    try {
      Class<?> calzzImplement = Class.forName(className);
      Constructor<?> constructor = calzzImplement.getConstructor();
      object = constructor.newInstance();
    } catch (Exception ex) {
      UserApp.LogD("该类不存在：" + className);
    }
    return object;
  }
}
