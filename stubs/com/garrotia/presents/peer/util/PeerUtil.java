// Stand-in for the peer helpers, written from this project's callers: a provider proxy turns
// provider calls (caller first) into calls on the service's marshaller (without the caller).
package com.garrotia.presents.peer.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.garrotia.presents.client.Client;
import com.garrotia.presents.server.InvocationProvider;

/**
 * Proxy calls drop their first argument and go to the service's first public method of that name
 * and remaining argument count; the client argument goes unused.
 */
public class PeerUtil
{
    public static <P extends InvocationProvider> P createProviderProxy (
        Class<P> clazz, final Object svc, final Client client)
    {
        return clazz.cast(Proxy.newProxyInstance(
            clazz.getClassLoader(), new Class<?>[] { clazz }, new InvocationHandler() {
                public Object invoke (Object proxy, Method method, Object[] args)
                    throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    int argc = (args == null) ? 0 : args.length - 1;
                    Object[] sargs = new Object[Math.max(argc, 0)];
                    if (argc > 0) {
                        System.arraycopy(args, 1, sargs, 0, argc);
                    }
                    for (Method smethod : svc.getClass().getMethods()) {
                        if (smethod.getName().equals(method.getName()) &&
                            smethod.getParameterTypes().length == sargs.length) {
                            return smethod.invoke(svc, sargs);
                        }
                    }
                    throw new UnsupportedOperationException(method.getName());
                }
            }));
    }
}
