/*
 * Checks denibData by round trips: a message is encoded, its raw bytes alone are decoded into a
 * fresh object, and the fields are compared. The tests cover large numbers and a sequence number,
 * the extra checksum and relative addresses, a full data field inside and outside a group,
 * wrapping and unwrapping a group, and the text of an error answer.
 */
package wellano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class denibDataTest
{
	/**
	 * Only rawdata and its length are copied, so every checked field must have come through the
	 * bytes.
	 */
	static denibData decoded(denibData dd)
	{
		denibData back = new denibData();
		back.copyRawData(dd.rawdata, dd.rawdatalen);
		back.decode();
		return back;
	}

	@Test
	public void extendedNumbersSequenceChecksumAndRelativeAddresses()
	{
		denibData dd = new denibData();
		dd.hasSQNR = true;
		dd.hasECHK = true;
		dd.dmod = denibData.AMOD_RELP;
		dd.dadr = 100;
		dd.smod = denibData.AMOD_RELP;
		dd.sadr = 3;
		dd.otyp = denibData.OTYP_8ROSAN;
		dd.onbr = 200;
		dd.code = denibData.CODE_Info;
		dd.sqnr = 300;
		dd.data[0] = 0x33;
		dd.datalen = 1;
		dd.encode();
		int[] raw = { 0x71, 0x2c, 0x0c, 0x23, 0x05, 0x89, 0x19, 0x01, 0xac, 0x02, 0x33, 0x55 };
		// The encoding is compared byte for byte; the last byte is the extra checksum, read back
		// as echk below.
		assertArrayEquals(raw, Arrays.copyOf(dd.rawdata, dd.rawdatalen));

		denibData back = decoded(dd);
		assertTrue(back.isREQ && back.hasSQNR && back.hasECHK);
		assertEquals(1, back.hpnr);
		// Decoding a relative address moves it one hop: destination 100 becomes 99, source 3
		// becomes 4.
		assertEquals(99, back.dadr);	// relative: one hop less
		assertEquals(4, back.sadr);	// relative: one hop more
		assertEquals(denibData.OTYP_8ROSAN, back.otyp);
		assertEquals(200, back.onbr);
		assertEquals(denibData.CODE_Info, back.code);
		assertEquals(300, back.sqnr);
		assertEquals(0x55, back.echk);
		assertEquals(1, back.datalen);
		assertEquals(0x33, back.data[0]);

		dd.sqnr = 0x4000;	// three bytes
		dd.encode();
		assertEquals(0x4000, decoded(dd).sqnr);
	}

	@Test
	public void fullDataFieldAloneAndInAGroup()
	{
		denibData dd = new denibData();
		dd.hasSQNR = true;
		dd.hasECHK = true;
		dd.hpnr = 100;
		dd.dadr = 100;
		dd.sadr = 100;
		dd.otyp = denibData.OTYP_FINFO1;
		dd.onbr = 100;
		dd.code = denibData.CODE_Write;
		dd.sqnr = 0x4000;
		// Large header numbers plus DATALEN data bytes check that the longest message still
		// round-trips.
		dd.datalen = denibData.DATALEN;
		for (int i = 0; i < dd.datalen; i++)
			dd.data[i] = i;
		int[] data = Arrays.copyOf(dd.data, dd.datalen);
		dd.encode();
		denibData back = decoded(dd);
		assertArrayEquals(data, Arrays.copyOf(back.data, back.datalen));

		// Wrapping puts the inner type, number and code ahead of the data, and the full field must
		// still come back whole.
		dd.encodeGroupRequest(1);
		dd.encode();
		back = decoded(dd);
		back.decodeGroupResponse();
		assertEquals(denibData.OTYP_FINFO1, back.otyp);
		assertEquals(100, back.onbr);
		assertArrayEquals(data, Arrays.copyOf(back.data, back.datalen));
	}

	@Test
	public void groupWrapAndUnwrap()
	{
		denibData dd = new denibData();
		dd.otyp = denibData.OTYP_FINFO1;
		dd.onbr = 2;
		dd.code = denibData.CODE_Name;
		dd.data[0] = 'a';
		dd.datalen = 1;
		// The group number 1 becomes onbr; the inner object and code move into the data ahead of
		// 'a'.
		dd.encodeGroupRequest(1);
		assertEquals(denibData.OTYP_GROUP, dd.otyp);
		assertEquals(1, dd.onbr);
		assertEquals(denibData.CODE_Start, dd.code);
		assertArrayEquals(new int[] { 0x80, 0x01, 0x26, 'a' }, Arrays.copyOf(dd.data, dd.datalen));
		assertTrue(dd.getMsgStr(), dd.getMsgStr().endsWith("O:GROUP C:Start/Enable [O:FINFO1(2) Name]DATA: 61 "));

		// Unwrapping the request just wrapped restores its type, number, code and data, the way
		// dnbsim uses it.
		dd.decodeGroupResponse();
		assertEquals(denibData.OTYP_FINFO1, dd.otyp);
		assertEquals(2, dd.onbr);
		assertEquals(denibData.CODE_Name, dd.code);
		assertArrayEquals(new int[] { 'a' }, Arrays.copyOf(dd.data, dd.datalen));
	}

	@Test
	public void errorAnswerText()
	{
		denibData dd = new denibData();
		dd.isREQ = false;
		dd.sadr = 1;
		dd.otyp = denibData.OTYP_CONF;
		dd.code = denibData.CODE_Err;
		// Error data is the failing code followed by the error number; both texts are built from
		// these two bytes.
		dd.data[0] = denibData.CODE_Read;
		dd.data[1] = denibData.Err_BadObjNr;
		dd.datalen = 2;
		dd.encode();
		denibData back = decoded(dd);
		assertEquals("Resp HP(1) S:PHYS(1) D:PHYS(0) O:CONF C:Error Read caused BadObjNr", back.getMsgStr());
		assertEquals("Read caused BadObjNr", back.getErrStr());
	}
}
