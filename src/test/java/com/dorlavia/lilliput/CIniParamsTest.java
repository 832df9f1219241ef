package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// How ISD lines are read field by field (numbers through CTools)
public class CIniParamsTest {

	@Test
	public void fieldsFallBackToTheirDefaults() {
		CIniParams p = new CIniParams("Speed; 12 ;x;;2,5;0.25", ";");
		assertEquals("Speed", p.getParam());
		assertEquals(12, p.getParamInt(0));
		assertEquals(-1, p.getParamInt(-1));		// not a number
		assertEquals(7, p.getParamInt(7));			// empty field
		assertEquals(2.5f, p.getParamFloat(0), 0);	// decimal comma
		assertEquals(0.25f, p.getParamFloat(0), 0);
		assertTrue(p.isEOF());
		assertEquals(3, p.getParamInt(3));			// past the end
		assertEquals("def", p.getParam("def"));
	}
}
