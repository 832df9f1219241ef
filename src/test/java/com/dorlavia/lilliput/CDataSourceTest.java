package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// What the diag threads write into CDataSource, as the dats read it back after fixInputData()
public class CDataSourceTest {

	@Test
	public void wordsKeepTheirByteOrder() {
		CDataSource ds = CDataSource.get2();
		ds.setInputWord(100, 0x1234);
		ds.setInputWordHf(102, 0x1234);
		ds.setInputDWord(104, 0x12345678);
		ds.fixInputData();
		assertEquals(0x34, ds.getByte(100));
		assertEquals(0x1234, ds.getUWord(100));
		assertEquals(0x12, ds.getByte(102));
		assertEquals(0x1234, ds.getUWordHf(102));
		assertEquals(0x12345678, ds.getDWord(104));
		assertEquals(0xFFFF, readBack(ds, 0xFFFF));
	}

	private int readBack(CDataSource ds, int v) {
		ds.setInputWord(200, v);
		ds.fixInputData();
		return ds.getUWord(200);
	}

	@Test
	public void channelErrorsCountPerErrorUpToTheLimit() {
		CDataSource ds = CDataSource.get2();
		ds.setChanGood(300);
		ds.setChanError(300, CDataSource.ERROR_CHECK_SUM);
		ds.setChanError(300, CDataSource.ERROR_CHECK_SUM);
		ds.fixInputData();
		assertEquals((CDataSource.ERROR_CHECK_SUM << 4) + 3, ds.getByte(300));
		for (int i = 0; i < 20; i++) ds.setChanError(300, CDataSource.ERROR_CHECK_SUM);
		ds.setChanError(301, CDataSource.ERROR_NOFRAME);
		ds.fixInputData();
		assertEquals((CDataSource.ERROR_CHECK_SUM << 4) + CDataSource.MAX_CHAN_ERR_CNT, ds.getByte(300) & 0xFF);
		// another error starts the count anew
		ds.setChanError(300, CDataSource.ERROR_PACKAGE_LENGTH);
		ds.fixInputData();
		assertEquals((CDataSource.ERROR_PACKAGE_LENGTH << 4) + 2, ds.getByte(300));
		ds.setChanGood(300);
		ds.fixInputData();
		assertEquals(1, ds.getByte(300));
	}
}
