package com.velvivia.play;

import com.velvivia.play.dialog.FZZDialog;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the app under Robolectric with the backend stand-in outside the sandbox, so one server
 * and its data serve every test of the run. Each test starts without the FZZDialog that an earlier
 * test's screen left in the dialog's one static instance.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		Field single = sandbox.bootstrappedClass(FZZDialog.class).getDeclaredField("alertDialog");
		single.setAccessible(true);
		single.set(null, null);
	}
}
