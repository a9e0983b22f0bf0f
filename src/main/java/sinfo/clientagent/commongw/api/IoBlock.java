/*
 * Describes a slice of a byte array: len bytes of buf, starting at index start.
 */
package sinfo.clientagent.commongw.api;

/**
 * io缓冲区块描述结构
 */
public class IoBlock
{
	public byte[] buf;
	public int start;
	public int len;

	public IoBlock()
	{
		this.buf = null;
		this.start = 0;
		this.len = 0;
	}

	public IoBlock(byte[] buf, int start, int len)
	{
		super();
		this.buf = buf;
		this.start = start;
		this.len = len;
	}

	/**
	 * buf must be non-null, because its length becomes len.
	 */
	public IoBlock(byte[] buf)
	{
		this.buf = buf;
		this.start = 0;
		this.len = buf.length;
	}

}
