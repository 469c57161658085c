/*
 * Forwards each method called on a DBTClient proxy to the wrapped target with the same arguments,
 * and returns the target's result.
 */
package com.valdarix.common.managers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DBTInvocationHandler implements InvocationHandler {
  private Object target;

  public DBTInvocationHandler(Object target) {
    this.target = target;
  }

  @Override
  public final Object invoke(final Object proxy, final Method method, final Object[] args)
      throws Throwable {
    // Exceptions thrown by the target reach the caller as thrown, not wrapped.
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // The cause is the exception the target itself threw; other reflection errors propagate
      // unchanged.
      throw e.getCause();
    }
  }
}
