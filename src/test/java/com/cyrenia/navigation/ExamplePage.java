package com.cyrenia.navigation;

import browser.Browser;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Opens stubs/page/ in the stand-in browser, as the README's start command does, and keeps what
 * the browser and the page's window print. The test runs on the event thread, so no paint or
 * layout runs beside it.
 */
public class ExamplePage extends ExternalResource {
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream systemOut;
	private Vector browsers = new Vector();

	public Statement apply(Statement base, Description description) {
		final Statement statement = super.apply(base, description);
		return new Statement() {
			public void evaluate() throws Throwable {
				final Throwable[] thrown = new Throwable[1];
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						try {
							statement.evaluate();
						} catch (Throwable e) {
							thrown[0] = e;
						}
					}
				});
				if (thrown[0] != null) throw thrown[0];
			}
		};
	}

	protected void before() {
		systemOut = System.out;
		System.setOut(new PrintStream(out, true));
	}

	protected void after() {
		System.setOut(systemOut);
		for (int i = 0; i < browsers.size(); i++) {
			((Browser) browsers.elementAt(i)).dispose();
		}
	}

	/**
	 * Parameters beside code and codebase, as name=value words.
	 */
	public Browser open(String... params) throws Exception {
		String[] args = new String[params.length + 3];
		args[0] = "stubs/page/";
		args[1] = "code=com.cyrenia.navigation.Navigation";
		args[2] = "codebase=../../target/classes/";
		System.arraycopy(params, 0, args, 3, params.length);
		Browser browser = new Browser(args);
		browsers.addElement(browser);
		return browser;
	}

	public String printed() {
		return out.toString();
	}

	/**
	 * The first component of the given class in the last opened browser, depth first.
	 */
	public Component find(Class type) {
		return find((Container) browsers.lastElement(), type);
	}

	private Component find(Container container, Class type) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (type.isInstance(components[i])) return components[i];
			if (components[i] instanceof Container) {
				Component found = find((Container) components[i], type);
				if (found != null) return found;
			}
		}
		return null;
	}

}
