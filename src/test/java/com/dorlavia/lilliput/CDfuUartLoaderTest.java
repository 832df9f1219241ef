package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

// CDfuUartLoader loads an Intel HEX file into an STM32 through its UART bootloader
// (the controller stand-in stubs/stm32boot.py on a pty; a new one per test, as a controller reset into its bootloader)
public class CDfuUartLoaderTest {

	private StandIn mDevice;

	@After
	public void stopDevice() throws Exception {
		if (mDevice != null) mDevice.stop();
	}

	private CDfuUartLoader connect(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("python3", "stubs/stm32boot.py"));
		command.addAll(Arrays.asList(args));
		mDevice = new StandIn(command.toArray(new String[0]));
		CDfuUartLoader loader = new CDfuUartLoader();
		assertTrue(loader.init(mDevice.lines().replaceAll(".*PTY ([^,\\]]+).*", "$1")));
		assertTrue(mDevice.lines(), loader.connect());
		return loader;
	}

	private boolean memory(int address, String hex) throws Exception {
		mDevice.send(String.format("dump %08X %d", address, hex.length() / 2));
		return mDevice.waitFor(String.format("MEM %08X %s", address, hex), 3000);
	}

	private static String hexFile(String... records) throws Exception {
		File file = File.createTempFile("firmware", ".hex", new File("target"));
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(records));
		return file.getPath();
	}

	// One HEX record with its checksum
	private static String rec(int type, int address, int... data) {
		StringBuilder s = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
		int sum = data.length + (address >> 8) + (address & 0xFF) + type;
		for (int b : data) {
			s.append(String.format("%02X", b));
			sum += b;
		}
		return s.append(String.format("%02X", -sum & 0xFF)).toString();
	}

	@Test(timeout = 20000)
	public void loadsAHexFileIntoTheController() throws Exception {
		int[] data = new int[32];
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			data[i] = 0xA0 + i;
			hex.append(String.format("%02X", data[i]));
		}
		String file = hexFile(rec(4, 0, 0x08, 0x00), rec(0, 0x0000, Arrays.copyOf(data, 16)),
				rec(0, 0x0010, Arrays.copyOfRange(data, 16, 32)), rec(1, 0));
		CDfuUartLoader loader = connect();
		assertEquals(0x413, loader.getChipID());
		assertTrue(loader.loadFile(file));
		// the file's bytes, the rest of sector 0 erased; sector 1 keeps the old program
		assertTrue(mDevice.lines(), memory(0x08000000, hex + "FFFFFFFF"));
		assertTrue(mDevice.lines(), memory(0x08004000, "00000000"));
	}

	// A bootloader before version 3.0 erases the pages named after its one-byte ERASE command
	@Test(timeout = 20000)
	public void olderBootloaderErasesThePagesToLoad() throws Exception {
		String file = hexFile(rec(4, 0, 0x08, 0x00), rec(0, 0x0000, 1, 2, 3, 4), rec(1, 0));
		CDfuUartLoader loader = connect("--version", "22");
		assertTrue(loader.loadFile(file));
		assertTrue(mDevice.lines(), memory(0x08000000, "01020304FFFFFFFF"));
	}

	// Extended address records give the upper 16 bits; a record with a bad checksum is skipped, so the next
	// one starts a new page, as does one that does not fit into the page; EOF ends the data
	@Test(timeout = 20000)
	public void hexRecordsMakeMemoryPages() throws Exception {
		String bad = rec(0, 0x0004, 5, 6, 7, 8);
		bad = bad.substring(0, bad.length() - 2) + "00";
		CHexFile file = new CHexFile(hexFile(rec(4, 0, 0x08, 0x00), rec(0, 0x0000, 1, 2, 3, 4), bad,
				rec(0, 0x0008, 9, 10, 11, 12), rec(0, 0x000C, 13, 14, 15, 16), rec(0, 0x0010, 17, 18, 19, 20),
				rec(4, 0, 0x08, 0x01), rec(0, 0x0000, 21, 22, 23, 24), rec(1, 0)));
		assertTrue(file.Open());
		List<String> pages = new ArrayList<String>();
		CMemPage page = new CMemPage(8);
		while (file.getNextMemPage(page)) {
			pages.add(String.format("%08X %s", page.Address, Arrays.toString(Arrays.copyOf(page.Data, page.Length))));
			page = new CMemPage(8);
		}
		assertEquals(Arrays.asList("08000000 [1, 2, 3, 4]", "08000008 [9, 10, 11, 12, 13, 14, 15, 16]",
				"08000010 [17, 18, 19, 20]", "08010000 [21, 22, 23, 24]"), pages);
	}

	// WRITE MEMORY takes a multiple of 4 bytes: a 5-byte page goes padded with 0xFF; a NACK stops the load
	@Test(timeout = 20000)
	public void pagesArePaddedAndANackStopsTheLoad() throws Exception {
		String file = hexFile(rec(4, 0, 0x08, 0x00), rec(0, 0x0000, 1, 2, 3, 4, 5), rec(0, 0x4000, 6, 7, 8, 9),
				rec(0, 0x8000, 10, 11, 12, 13), rec(1, 0));
		CDfuUartLoader loader = connect("--nack-write", "2");
		assertFalse(loader.loadFile(file));
		assertTrue(mDevice.lines(), memory(0x08000000, "0102030405FFFFFF"));
		assertTrue(mDevice.lines(), memory(0x08004000, "FFFFFFFF"));
		// the third page is not tried
		assertEquals(mDevice.lines(), 1, mDevice.lines().split("NACK WRITE", -1).length - 1);
	}
}
