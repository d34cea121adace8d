package wellano;

import static gui.termFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class frameSerialHandlerTest
{
	@Test
	public void frameAvailDropsBadBytesAndReadsTheGoodFrameBehind() throws Exception
	{
		// a pseudo-terminal pair: the port, and its peer that writes the bytes
		String port = "/tmp/dnbraw", ports = System.getProperty("gnu.io.rxtx.SerialPorts");
		Process pty = new ProcessBuilder("socat", "PTY,rawer,link=" + port,
				"PTY,rawer,link=" + port + ".peer").start();
		SerialConnHandler sch = null;
		try
		{
			waitFor("the pty pair", () -> new File(port + ".peer").exists());
			System.setProperty("gnu.io.rxtx.SerialPorts", port);
			sch = new SerialConnHandler();
			sch.openConn("frameSerialHandlerTest", port);
			int[] good = { 0xe7, 0x01, 0x41, 0x01, 0x00, 0x00, 0x00, 0xd5 };
			int[] sent = { 0x12, 0x34,			// no header bit
				0x81,					// length 1: impossible
				0xe7, 0x01, 0x41, 0x01, 0x00, 0x00, 0x00, 0x55,	// bad checksum
				0xe7, 0x01, 0x41, 0x01, 0x00, 0x00, 0x00, 0xd5 };
			byte[] bytes = new byte[sent.length];
			for (int i = 0; i < sent.length; i++)
				bytes[i] = (byte) sent[i];
			try (FileOutputStream peer = new FileOutputStream(port + ".peer"))
			{
				peer.write(bytes);
			}

			frameData fd = new frameData();
			SerialConnHandler in = sch;
			waitFor("a frame", () -> frameSerialHandler.readFrame(fd, in));
			assertArrayEquals(good, Arrays.copyOf(fd.rawdata, fd.rawdatano));
			assertEquals(0, sch.getInNum());
		}
		finally
		{
			System.setProperty("gnu.io.rxtx.SerialPorts", ports);
			if (sch != null)
				sch.closeConn();
			pty.destroy();
		}
	}
}
