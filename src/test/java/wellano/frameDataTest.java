/*
 * Round-trips frameData: a short frame carrying two MEBs, with its exact bytes, and a long frame
 * that needs a separate length byte. Each raw frame is decoded back and its type, MEBs and data
 * compared.
 */
package wellano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class frameDataTest
{
	static frameData decoded(int[] raw)
	{
		frameData fd = new frameData();
		System.arraycopy(raw, 0, fd.rawdata, 0, raw.length);
		fd.rawdatano = raw.length;
		fd.decode();
		return fd;
	}

	@Test
	public void shortFrameWithTwoMebs()
	{
		int[] data = { 0x41, 0x01, 0x00, 0x00, 0x00 };
		frameData fd = new frameData();
		fd.type = 1;
		fd.mebno = 2;
		fd.mebs[0] = 1;
		fd.mebs[1] = 2;
		fd.copyData(data, data.length);
		fd.encode();
		// header: high bit, type, MEBs, length 8; first MEB has the extension bit
		int[] raw = { 0xe8, 0x81, 0x02, 0x41, 0x01, 0x00, 0x00, 0x00, 0x52 };
		assertArrayEquals(raw, Arrays.copyOf(fd.rawdata, fd.rawdatano));

		frameData back = decoded(raw);
		assertEquals(1, back.type);
		assertEquals(2, back.mebno);
		// The first MEB is compared in its low four bits only, since encoding sets its extension
		// bit (0x81).
		assertEquals(1, back.mebs[0] & 0xf);
		assertEquals(2, back.mebs[1]);
		assertArrayEquals(data, Arrays.copyOf(back.data, back.datano));
	}

	@Test
	public void longFrameCarriesALengthByte()
	{
		int[] data = new int[20];
		for (int i = 0; i < data.length; i++)
			data[i] = i;
		frameData fd = new frameData();
		fd.copyData(data, data.length);
		fd.encode();
		// 20 data bytes plus header, length byte and checksum make 23; the length byte 22 counts
		// every byte before the checksum at index 22.
		assertEquals(23, fd.rawdatano);
		// A header length field of 0 means the length follows in the next byte.
		assertEquals(0x80, fd.rawdata[0]);
		assertEquals(22, fd.rawdata[1]);
		assertEquals(0xab, fd.rawdata[22]);

		frameData back = decoded(Arrays.copyOf(fd.rawdata, fd.rawdatano));
		assertEquals(0, back.type);
		assertEquals(0, back.mebno);
		assertArrayEquals(data, Arrays.copyOf(back.data, back.datano));
	}
}
