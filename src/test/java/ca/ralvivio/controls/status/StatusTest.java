/*
 * Checks the Status value type and StatusException. It covers building through the builder, which
 * severities allow proceeding, and the OK status coming back from serialization as the shared
 * instance. It also covers matching by code, lookup by code or severity, and when
 * throwNonOkToProceed throws.
 */
package ca.ralvivio.controls.status;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import ca.ralvivio.controls.status.IStatus.Severity;

public class StatusTest {

	@Test
	public void builderMakesStatusAndOnlyBlockingSeveritiesProceedNot() throws Exception {
		// setMessage(null) is accepted; the next assert shows it is kept as an empty string.
		Status s = new Status.Builder().setSeverity(Severity.WARNING).setCode("C1").setMessage(null).build();
		assertEquals("", s.getMessage());
		assertTrue(s.isOkToProceed());
		// ERROR and NEED_MORE_INFO block proceeding, while WARNING and INFO allow it.
		assertFalse(new Status(Severity.ERROR).isOkToProceed());
		assertFalse(new Status(Severity.NEED_MORE_INFO).isOkToProceed());
		assertTrue(new Status(Severity.INFO).isOkToProceed());
		try {
			// A builder given no severity fails with NullPointerException at build.
			new Status.Builder().build();
			fail("no severity");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void okStatusStaysSingletonThroughSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A new object is written, yet reading it back must yield the very OK_STATUS instance, not
		// a copy.
		new ObjectOutputStream(bytes).writeObject(new Status("OK", Severity.OK, "", null, null));
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertSame(Status.OK_STATUS, back);
	}

	@Test
	public void equalsByCodeIgnoresNullCode() {
		Status a = new Status("X", Severity.INFO, "a", null, null);
		assertTrue(a.equalsByCode(new Status("X", Severity.ERROR, "b", null, null)));
		Status n = new Status(Severity.INFO);
		// A status with a null code matches nothing, not even itself.
		assertFalse(n.equalsByCode(n));
		// getStatus returns this status when the code matches, and null when the asked severity
		// differs.
		assertSame(a, a.getStatus("X"));
		assertNull(a.getStatus(Severity.ERROR));
	}

	@Test
	public void statusExceptionThrowsOnlyWhenNotOkToProceed() throws Exception {
		// A WARNING status allows proceeding, so this returns without throwing.
		StatusException.throwNonOkToProceed(new Status(Severity.WARNING, "w"));
		RuntimeException cause = new RuntimeException("x");
		try {
			StatusException.throwNonOkToProceed(new Status(Severity.ERROR, "boom", cause));
			fail();
		} catch (StatusException e) {
			// The message is built as severity name, " : ", then the status message; the cause
			// given to the Status becomes the exception's cause.
			assertEquals("ERROR : boom", e.getMessage());
			assertSame(cause, e.getCause());
			assertEquals(Severity.ERROR, e.getStatus().getSeverity());
		}
		try {
			StatusException.throwNewBug("bug");
			fail();
		} catch (StatusException e) {
			assertEquals(Severity.BUG, e.getStatus().getSeverity());
		}
	}
}
