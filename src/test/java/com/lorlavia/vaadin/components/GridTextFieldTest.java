/*
 * Tests a grid component without a browser. The constructor refuses a count of zero. A three-cell
 * grid starts with empty text, takes the text the browser sends under the "getText" variable, and
 * keeps that text when a later update lacks the variable. It writes both its count and its text
 * into JSON paint output.
 */
package com.lorlavia.vaadin.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.Test;

import com.vaadin.terminal.gwt.server.CommunicationManager;
import com.vaadin.terminal.gwt.server.JsonPaintTarget;

public class GridTextFieldTest {

	@Test(expected = IllegalArgumentException.class)
	public void aCountBelowOneIsRefused() {
		new GridTextField(0);
	}

	@Test
	public void paintsItsCountAndTextAndTakesTheTextTheBrowserSends() throws Exception {
		GridtextfieldApplication application = new GridtextfieldApplication();
		GridTextField grid = new GridTextField(3);
		assertEquals("", grid.getText());

		grid.changeVariables(this, Collections.<String, Object> singletonMap("getText", "ab"));
		assertEquals("ab", grid.getText());
		grid.changeVariables(this, Collections.<String, Object> emptyMap());
		assertEquals("ab", grid.getText());

		StringWriter uidl = new StringWriter();
		JsonPaintTarget target = new JsonPaintTarget(new CommunicationManager(application), new PrintWriter(uidl), false);
		grid.paint(target);
		// Closing the target completes the written output before the string is searched; each
		// assertion shows the whole output when it fails.
		target.close();
		assertTrue(uidl.toString(), uidl.toString().contains("\"nbCar\":3"));
		assertTrue(uidl.toString(), uidl.toString().contains("\"getText\":\"ab\""));
	}
}
