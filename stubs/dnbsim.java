/*
 * Stand-in for a DNB bus of two SVIFT controllers (stubs/, not the product).
 * stubs/dnbbus runs it behind a socat pseudo-terminal: it reads DNB frames
 * on standard input and answers on standard output, every answer computed
 * from the controllers' state, which the requests change.  The frames and
 * messages go through the project's own wellano.frameData and denibData.
 * Each request and answer is logged on standard error.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import wellano.denibData;
import wellano.frameData;

public class dnbsim
{
	// one DNB object: type, name, names of its bits or states, state bytes
	static class obj
	{
		int otyp;
		String name;
		String[] names;
		int[] st;
		obj[] members;		// a group's objects

		obj(int otyp, String name, String[] names, int... st)
		{
			this.otyp = otyp;
			this.name = name;
			this.names = names;
			this.st = st;
		}
	}

	static String[] bitNames(String s)
	{
		String[] n = new String[8];
		for (int i = 0; i < 8; i++)
			n[i] = s + " " + i;
		return n;
	}

	static final String[] LEVELS = { "Off", "Low", "High", "Auto" };

	// physical addresses of the controllers, in chain order
	static final int[] ADR = { 1, 2 };
	static obj[][] bus;

	static
	{
		obj group = new obj(denibData.OTYP_GROUP, "Room", null);
		group.members = new obj[] {
			new obj(denibData.OTYP_4STCTL, "Fan", LEVELS, 0),
			new obj(denibData.OTYP_8ROSAN, "Temp", null, 25, 1, 1, 0, 3) };
		bus = new obj[][] {
		{
			new obj(denibData.OTYP_CONTR, "SVIFT-1", null,
				denibData.CTYP_CHAINC, 'C', denibData.EPWRON, 0, 2, 'A'),
			new obj(denibData.OTYP_NVSTR, "Notes", null, text("Hello, DNB bus!")),
			new obj(denibData.OTYP_EVFLB, "Events", bitNames("Event"), 0x0f, 0x05, 0x01, 0x02),
			new obj(denibData.OTYP_ROFLB, "Alarms", bitNames("Alarm"), 0x01, 0x01, 0x02),
			new obj(denibData.OTYP_4STCTL, "Heater", LEVELS, 1),
			new obj(denibData.OTYP_8ROSAN, "Supply", null, 115, 2, 10, 0, 1),
			new obj(denibData.OTYP_8ROSBN, "Inputs", null, 0xa5),
			new obj(denibData.OTYP_NSTCTL, "Pump", new String[] { "Stop", "Run", "Service" }, 3, 1),
			group,
			new obj(denibData.OTYP_OUTB, "Relays", bitNames("Relay"), 0x01, 0x0f),
			new obj(denibData.OTYP_FINFO1, "SVIFT sim 1.0", null),
			new obj(denibData.OTYP_CONF, "Setup", null, 0x01, 0x02, 0x03, 0x04),
			new obj(denibData.OTYP_CONF, "Timing", null, 0x0a, 0x14)
		},
		{
			new obj(denibData.OTYP_CONTR, "SVIFT-2", null,
				denibData.CTYP_BUSC, 'B', denibData.EFRESET, 3),
			new obj(denibData.OTYP_4STCTL, "Valve", LEVELS, 2),
			new obj(denibData.OTYP_8ROSBN, "Switches", null, 0x3c),
			new obj(denibData.OTYP_CONF, "Setup", null, 0x07)
		} };
	}

	// a name as the host reads it: its characters and a 0 byte
	static int[] text(String s)
	{
		int[] t = new int[s.length() + 1];
		for (int i = 0; i < s.length(); i++)
			t[i] = s.charAt(i);
		return t;
	}

	static int put(denibData rs, int... v)
	{
		for (int i = 0; i < v.length; i++)
			rs.data[i] = v[i];
		rs.datalen = v.length;
		return -1;
	}

	// pairs of (count, type) of the objects but the controller, ending with 0
	static int[] info(obj[] objs)
	{
		int[] inf = new int[2 * objs.length + 1];
		int n = 0;
		for (obj o : objs)
		{
			if (o.otyp == denibData.OTYP_CONTR)
				continue;
			if (n > 0 && inf[n - 1] == o.otyp)
				inf[n - 2]++;
			else
			{
				inf[n++] = 1;
				inf[n++] = o.otyp;
			}
		}
		return Arrays.copyOf(inf, n + 1);
	}

	// the answer of the objects objs to rq
	static denibData answer(obj[] objs, denibData rq)
	{
		denibData rs = new denibData();
		rs.isREQ = false;
		rs.otyp = rq.otyp;
		rs.onbr = rq.onbr;
		rs.code = rq.code;
		int n = 0, err = denibData.Err_BadObjType;
		for (obj o : objs)
			if (o.otyp == rq.otyp)
			{
				err = denibData.Err_BadObjNr;
				if (n++ == rq.onbr)
				{
					err = handle(objs, o, rq, rs);
					break;
				}
			}
		if (err >= 0)
		{
			rs.code = denibData.CODE_Err;
			put(rs, rq.code, err);
		}
		return rs;
	}

	// fills rs from o's state, changed as rq asks; returns an error, or -1
	static int handle(obj[] objs, obj o, denibData rq, denibData rs)
	{
		int[] d = Arrays.copyOf(rq.data, rq.datalen + 2), st = o.st;

		if (rq.code == denibData.CODE_Name)
		{
			if (rq.datalen == 0 || o.names == null)
				return put(rs, text(o.name));
			int i = d[0];
			if (o.otyp == denibData.OTYP_EVFLB || o.otyp == denibData.OTYP_ROFLB
					|| o.otyp == denibData.OTYP_OUTB)
				i = Integer.numberOfTrailingZeros(d[0]);
			if (i >= o.names.length)
				return denibData.Err_BadRange;
			int[] t = text(o.names[i]);
			int[] r = new int[t.length + 1];
			r[0] = d[0];
			System.arraycopy(t, 0, r, 1, t.length);
			return put(rs, r);
		}
		switch (o.otyp)
		{
		case denibData.OTYP_CONTR:
			if (rq.code == denibData.CODE_Read)
				return put(rs, st);
			if (rq.code == denibData.CODE_Info)
				return put(rs, info(objs));
			if (rq.code == denibData.CODE_Echo)
				return put(rs, Arrays.copyOf(d, rq.datalen));
			break;
		case denibData.OTYP_NVSTR:
			if (rq.code != denibData.CODE_Read && rq.code != denibData.CODE_Write)
				break;
			if (d[0] + d[1] > st.length)
				return denibData.Err_BadRange;
			if (rq.code == denibData.CODE_Write)
			{
				System.arraycopy(d, 2, st, d[0], Math.min(d[1], rq.datalen - 2));
				return put(rs, d[0], d[1]);
			}
			int[] r = new int[3 + d[1]];
			r[0] = st.length;
			r[1] = d[0];
			r[2] = d[1];
			System.arraycopy(st, d[0], r, 3, d[1]);
			return put(rs, r);
		case denibData.OTYP_EVFLB:
		case denibData.OTYP_OUTB:
			// codes 2 / 3 set / clear the enabled bits or outputs of the mask,
			// an EVFLB's code 10 clears its occurred bits
			if (rq.code == denibData.CODE_Enable)
				st[0] |= d[0];
			else if (rq.code == denibData.CODE_Disable)
				st[0] &= ~d[0];
			else if (rq.code == denibData.CODE_Clear && o.otyp == denibData.OTYP_EVFLB)
				st[1] &= ~d[0];
			else if (rq.code == denibData.CODE_Read)
				return put(rs, st);
			else
				break;
			return put(rs, d[0]);
		case denibData.OTYP_ROFLB:
		case denibData.OTYP_8ROSAN:
		case denibData.OTYP_8ROSBN:
			if (rq.code == denibData.CODE_Read)
				return put(rs, st);
			break;
		case denibData.OTYP_4STCTL:
		case denibData.OTYP_NSTCTL:
			// a 4STCTL holds [state], an NSTCTL [number of states, state]
			int s = st.length - 1, nst = (s == 0) ? o.names.length : st[0];
			if (rq.code == denibData.CODE_Read)
				return put(rs, st);
			if (rq.code != denibData.CODE_Write)
				break;
			if (rq.datalen < 1 || d[0] >= nst)
				return denibData.Err_BadRange;
			st[s] = d[0];
			return put(rs, st[s]);
		case denibData.OTYP_GROUP:
			if (rq.code == denibData.CODE_Info)
				return put(rs, info(o.members));
			if (rq.code != denibData.CODE_Start)
				break;
			// unwrap the member's request, wrap its answer the same way
			rq.decodeGroupResponse();
			denibData mr = answer(o.members, rq);
			mr.encodeGroupRequest(rs.onbr);
			return put(rs, Arrays.copyOf(mr.data, mr.datalen));
		case denibData.OTYP_CONF:
			if (rq.code == denibData.CODE_Write)
				o.st = Arrays.copyOf(d, rq.datalen);
			else if (rq.code != denibData.CODE_Read)
				break;
			return put(rs, o.st);
		}
		return denibData.Err_BadCode;
	}

	// reads one frame with a good checksum into fd; false at the end of input
	static boolean readFrame(InputStream in, frameData fd) throws IOException
	{
		for (;;)
		{
			int b = in.read(), len, n = 1, sum = 0;
			if (b < 0)
				return false;
			if ((b & frameData.HFB_HIBIT) == 0)
				continue;
			fd.rawdata[0] = b;
			len = b & frameData.HFB_LENMSK;
			if (len == 0)
				len = fd.rawdata[n++] = in.read();
			if (len + 1 < frameData.MINFRAME_LEN || len + 1 > frameData.MAXFRAME_LEN)
				continue;
			for (; n <= len; n++)
				fd.rawdata[n] = in.read();
			for (n = 0; n < len; n++)
				sum += fd.rawdata[n];
			if (((~sum) & 0xff) != fd.rawdata[len])
			{
				System.err.println("bad checksum, frame dropped");
				continue;
			}
			fd.rawdatano = len + 1;
			fd.decode();
			return true;
		}
	}

	public static void main(String[] args) throws IOException
	{
		InputStream in = new BufferedInputStream(System.in);
		frameData fd = new frameData();

		while (readFrame(in, fd))
		{
			for (int p = 0; p < bus.length; p++)
			{
				denibData rq = new denibData();
				rq.copyRawData(fd.data, fd.datano);
				rq.decode();
				if (!rq.isREQ)
					break;
				if (p == 0)
					System.err.println(">> " + rq.getMsgStr());
				// decode took 1 off a relative address: dadr is the position - 1
				boolean rel = (rq.dmod == denibData.AMOD_RELP) || (rq.dmod == denibData.AMOD_RELB);
				boolean all = (rq.dmod == denibData.AMOD_BCST) || (rq.dmod == denibData.AMOD_RELB);
				if (!all && rq.dadr != (rel ? p : ADR[p]))
					continue;

				int sum = 0;
				for (int i = 0; i < rq.rawdatalen - 1; i++)
					sum += rq.rawdata[i];
				denibData rs;
				if (rq.hasECHK && (sum & 0xff) != rq.echk)
				{
					rs = new denibData();
					rs.otyp = rq.otyp;
					rs.onbr = rq.onbr;
					rs.code = denibData.CODE_Err;
					put(rs, rq.code, denibData.Err_BadEchk);
				}
				else
					rs = answer(bus[p], rq);
				rs.isREQ = false;
				rs.hpnr = rq.hpnr;
				rs.dmod = denibData.AMOD_PHYS;
				rs.dadr = 0;
				rs.smod = rel ? denibData.AMOD_RELP : denibData.AMOD_PHYS;
				rs.sadr = rel ? p : ADR[p];
				rs.hasSQNR = rq.hasSQNR;
				rs.sqnr = rq.sqnr;
				rs.hasECHK = rq.hasECHK;
				rs.encode();
				System.err.println("<< " + rs.getMsgStr());

				frameData af = new frameData();
				af.copyData(rs.rawdata, rs.rawdatalen);
				af.type = 1;
				af.mebno = 1;
				af.mebs[0] = 1;
				af.encode();
				for (int i = 0; i < af.rawdatano; i++)
					System.out.write(af.rawdata[i]);
				System.out.flush();
			}
		}
	}
}
