/*
 * Checks that the shared factory's listener goes to the listener that was set, and that once the
 * listener is cleared to null, messages print to System.out instead.
 */
package com.tallarix.common.util.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DebugReporterFactoryTest {

	@Test
	public void reportsToListenerElseToSystemOut() {
		DebugReporterFactory factory = DebugReporterFactory.getShared();
		List<String> received = new ArrayList<>();
		factory.setDebugMessageListener(received::add);
		factory.getDebugMessageListener().reportMessage("to listener");
		assertEquals(1, received.size());

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush makes the printed line reach the buffer before it is read.
		System.setOut(new PrintStream(captured, true));
		try {
			// The factory is shared, so this null listener stays in place after the test.
			factory.setDebugMessageListener(null);
			factory.getDebugMessageListener().reportMessage("to console");
		} finally {
			System.setOut(out);
		}
		assertEquals("to console", captured.toString().trim());
		// The count is still one, so the cleared listener got nothing.
		assertEquals(1, received.size());
	}
}
