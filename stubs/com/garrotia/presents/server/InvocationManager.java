// Stand-in for the server's invocation manager, written from this project's callers: providers
// are registered with the marshaller class of their service, and requests sent through such a
// marshaller in this process are dispatched on the object manager's thread to the provider
// method of the same name, the caller first.
package com.garrotia.presents.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Gives each registered provider the next invocation code and a table from method codes to
 * marshaller method names; a queued request is matched to a provider method by one of those names
 * and its argument count.
 */
@Singleton
public class InvocationManager
{
    @Inject public InvocationManager (PresentsDObjectMgr omgr)
    {
        _omgr = omgr;
    }

    public <T extends InvocationMarshaller<?>> T registerProvider (
        InvocationProvider provider, Class<T> mclass)
    {
        return registerProvider(provider, mclass, null);
    }

    /** Registers a provider, returning the marshaller through which its service is called. */
    public synchronized <T extends InvocationMarshaller<?>> T registerProvider (
        InvocationProvider provider, Class<T> mclass, String group)
    {
        T marsh;
        try {
            marsh = mclass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create marshaller " + mclass, e);
        }
        // Codes count up from 1 and the group is ignored, whereas the library also lists the
        // marshaller under that group among the services it bootstraps to clients.
        int invCode = ++_nextCode;
        marsh.init(invCode, this);
        _dispatchers.put(invCode, new Dispatcher(provider, methodsOf(mclass)));
        return marsh;
    }

    /** Stops dispatching the requests of the given marshaller's service. */
    public synchronized void clearDispatcher (InvocationMarshaller<?> marsh)
    {
        if (marsh != null) {
            _dispatchers.remove(marsh.getInvocationCode());
        }
    }

    /** Queues a request for dispatch on the object manager's thread. */
    public void postRequest (final int invCode, final int methodId, final Object[] args,
        final ClientObject caller)
    {
        _omgr.postRunnable(new Runnable() {
            public void run () {
                dispatchRequest(invCode, methodId, args, caller);
            }
        });
    }

    /** Calls the provider method that the request names. */
    public void dispatchRequest (int invCode, int methodId, Object[] args, ClientObject caller)
    {
        Dispatcher disp;
        synchronized (this) {
            disp = _dispatchers.get(invCode);
        }
        InvocationMarshaller.ListenerMarshaller listener = null;
        for (Object arg : args) {
            if (arg instanceof InvocationMarshaller.ListenerMarshaller) {
                listener = (InvocationMarshaller.ListenerMarshaller)arg;
            }
        }
        // a method code may be sent under several names (a short name and its plain one): the
        // provider implements one of them
        String name = null;
        Method method = null;
        List<String> names = (disp == null) ? null : disp.methods.get(methodId);
        for (int ii = 0; names != null && method == null && ii < names.size(); ii++) {
            name = names.get(ii);
            method = findMethod(disp.provider, name, args.length + 1);
        }
        if (method == null) {
            System.err.println("No provider for request [code=" + invCode + ", method=" +
                methodId + ", name=" + name + "].");
            if (listener != null) {
                listener.requestFailed("m.internal_error");
            }
            return;
        }
        Object[] cargs = new Object[args.length + 1];
        cargs[0] = caller;
        System.arraycopy(args, 0, cargs, 1, args.length);
        try {
            method.invoke(disp.provider, cargs);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (!(cause instanceof InvocationException)) {
                System.err.println("Provider choked on " + name + ": " + cause);
                cause.printStackTrace();
            }
            if (listener != null) {
                listener.requestFailed((cause instanceof InvocationException) ?
                    cause.getMessage() : "m.internal_error");
            }
        } catch (IllegalAccessException iae) {
            throw new RuntimeException(iae);
        }
    }

    /**
     * Takes the first public method with this name and parameter count, whereas the library's
     * generated dispatcher picks the provider call by method code.
     */
    protected static Method findMethod (Object provider, String name, int argCount)
    {
        for (Method method : provider.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == argCount) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /** Learns which method code each method of the marshaller sends by calling it once in a
     * probing mode with blank arguments. */
    protected static Map<Integer, List<String>> methodsOf (Class<?> mclass)
    {
        Map<Integer, List<String>> methods = new HashMap<Integer, List<String>>();
        InvocationMarshaller<?> probe;
        try {
            probe = (InvocationMarshaller<?>)mclass.newInstance();
        } catch (Exception e) {
            return methods;
        }
        probe._probe = new int[1];
        for (Class<?> cl = mclass; cl != InvocationMarshaller.class; cl = cl.getSuperclass()) {
            for (Method method : cl.getDeclaredMethods()) {
                if (!Modifier.isPublic(method.getModifiers()) ||
                    Modifier.isStatic(method.getModifiers()) || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] ptypes = method.getParameterTypes();
                Object[] args = new Object[ptypes.length];
                for (int ii = 0; ii < ptypes.length; ii++) {
                    args[ii] = blank(ptypes[ii]);
                }
                // Reset before each call so that a method which records no code, or throws on the
                // blank arguments, adds no entry; several names sending one code share a list.
                probe._probe[0] = -1;
                try {
                    method.invoke(probe, args);
                } catch (Exception e) {
                    continue;
                }
                if (probe._probe[0] >= 0) {
                    List<String> names = methods.get(probe._probe[0]);
                    if (names == null) {
                        methods.put(probe._probe[0], names = new ArrayList<String>());
                    }
                    names.add(method.getName());
                }
            }
        }
        return methods;
    }

    protected static Object blank (Class<?> type)
    {
        if (!type.isPrimitive()) {
            return null;
        } else if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == char.class) {
            return Character.valueOf((char)0);
        } else if (type == long.class) {
            return Long.valueOf(0L);
        } else if (type == float.class) {
            return Float.valueOf(0f);
        } else if (type == double.class) {
            return Double.valueOf(0d);
        } else if (type == byte.class) {
            return Byte.valueOf((byte)0);
        } else if (type == short.class) {
            return Short.valueOf((short)0);
        }
        return Integer.valueOf(0);
    }

    protected static class Dispatcher
    {
        public final Object provider;
        public final Map<Integer, List<String>> methods;

        public Dispatcher (Object provider, Map<Integer, List<String>> methods)
        {
            this.provider = provider;
            this.methods = methods;
        }
    }

    protected final PresentsDObjectMgr _omgr;
    protected final Map<Integer, Dispatcher> _dispatchers = new HashMap<Integer, Dispatcher>();
    protected int _nextCode;
}
