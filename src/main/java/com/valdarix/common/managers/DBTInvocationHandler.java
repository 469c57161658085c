package com.valdarix.common.managers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every proxied call unchanged to the wrapped instance.
 */
public class DBTInvocationHandler implements InvocationHandler {
  private Object obj;

  public DBTInvocationHandler(Object newInstance) {
    this.obj = newInstance;
  }

  @Override
  public final Object invoke(final Object proxy, final Method method, final Object[] args)
      throws Throwable {
    // Exceptions thrown by the target reach the caller as thrown, not wrapped.
    try {
      return method.invoke(obj, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
