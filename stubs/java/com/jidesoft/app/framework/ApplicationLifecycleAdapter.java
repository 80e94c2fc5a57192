// Stand-in for the application framework's ApplicationLifecycleAdapter (commercial, not served):
// told when the application is about to close; it may veto.
package com.jidesoft.app.framework;

public class ApplicationLifecycleAdapter {

    public void applicationClosing(ApplicationLifecycleEvent e) throws ApplicationVetoException {
    }
}
