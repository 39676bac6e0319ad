// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: asked before each call made
// through the permission proxy.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
    /** The call runs at once only when this returns GRANTED. */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
