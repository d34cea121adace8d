/*
 * Tests frame and byte reading on a real pseudo-terminal pair made by socat: bytes written to the
 * peer arrive on the port that SerialConnHandler opens. One test checks that garbage ahead of a
 * frame is skipped. The other checks that a long stream is taken in order without loss or repeats.
 */
package wellano;

import static gui.termFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class frameSerialHandlerTest
{
	// a pseudo-terminal pair: the port, and its peer that writes the bytes
	String port = "/tmp/dnbraw", ports = System.getProperty("gnu.io.rxtx.SerialPorts");
	Process pty;
	SerialConnHandler sch;
	FileOutputStream peer;

	@Before
	public void open() throws Exception
	{
		// rawer puts both ends in raw mode, so bytes pass unchanged without echo.
		pty = new ProcessBuilder("socat", "PTY,rawer,link=" + port,
				"PTY,rawer,link=" + port + ".peer").start();
		waitFor("the pty pair", () -> new File(port + ".peer").exists());
		// The serial library is given this path as a port; close restores the previous list.
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		sch = new SerialConnHandler();
		sch.openConn("frameSerialHandlerTest", port);
		peer = new FileOutputStream(port + ".peer");
	}

	@After
	public void close() throws Exception
	{
		System.setProperty("gnu.io.rxtx.SerialPorts", ports);
		if (peer != null)
			peer.close();
		sch.closeConn();
		pty.destroy();
	}

	@Test
	public void frameAvailDropsBadBytesAndReadsTheGoodFrameBehind() throws Exception
	{
		int[] good = { 0xe7, 0x01, 0x41, 0x01, 0x00, 0x00, 0x00, 0xd5 };
		// Three kinds of bad input come first; only the last frame should be returned.
		int[] sent = { 0x12, 0x34,			// no header bit
			0x81,					// length 1: impossible
			0xe7, 0x01, 0x41, 0x01, 0x00, 0x00, 0x00, 0x55,	// bad checksum
			0xe7, 0x01, 0x41, 0x01, 0x00, 0x00, 0x00, 0xd5 };
		byte[] bytes = new byte[sent.length];
		for (int i = 0; i < sent.length; i++)
			bytes[i] = (byte) sent[i];
		peer.write(bytes);

		frameData fd = new frameData();
		waitFor("a frame", () -> frameSerialHandler.readFrame(fd, sch));
		assertArrayEquals(good, Arrays.copyOf(fd.rawdata, fd.rawdatano));
		// Nothing may be left unread after the good frame.
		assertEquals(0, sch.getInNum());
	}

	@Test
	public void bytesTakenWhileMoreArriveComeOnceAndInOrder() throws Exception
	{
		int total = 200000, got = 0;
		byte[] bytes = new byte[100];
		// 200000 bytes go out in 100-byte chunks; values mod 251 don't line up with the chunk size
		// or 256, so a lost or repeated byte shows as a mismatch.
		for (int sent = 0; sent < total; sent += bytes.length)
		{
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) ((sent + i) % 251);
			peer.write(bytes);
			// take each chunk as it comes in, before the next one is sent
			long start = System.currentTimeMillis();
			// Each chunk gets up to 2 s; getByte gives a negative value while nothing has arrived.
			while (got < sent + bytes.length && System.currentTimeMillis() - start < 2000)
			{
				int b = sch.getByte();
				if (b >= 0)
					assertEquals("byte " + got, got++ % 251, b);
			}
			assertEquals(sent + bytes.length, got);
		}
		assertEquals(0, sch.getInNum());
	}
}
