/*
 * When the application is closing, closes the application's service factory.
 */
package com.lorrivik.ui;

import com.jidesoft.app.framework.ApplicationLifecycleAdapter;
import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.ApplicationVetoException;

public class AppListener extends ApplicationLifecycleAdapter {
	public void applicationClosing(ApplicationLifecycleEvent e)
			throws ApplicationVetoException {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Application application = (Application) e.getApplication();
		// No veto is thrown, so closing always goes ahead.
		application.getServiceFactory().close();

	}

}
