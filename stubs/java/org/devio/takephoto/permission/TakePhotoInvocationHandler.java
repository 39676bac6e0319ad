// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: the proxy that asks for
// permissions before a TakePhoto call runs.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TakePhotoInvocationHandler implements InvocationHandler {
    private final InvokeListener listener;
    private Object delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    /** Returns a proxy with every interface of delegate; a call the listener does not grant is dropped. */
    public Object bind(Object delegate) {
        this.delegate = delegate;
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        InvokeParam invokeParam = new InvokeParam(delegate, method, args);
        if (listener.invoke(invokeParam) == PermissionManager.TPermissionType.GRANTED) {
            return invokeParam.invoke();
        }
        return null;
    }
}
