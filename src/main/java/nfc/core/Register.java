package nfc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag register: an address (or a bank and an address when extended), an access mode, a data
 * width and named bit fields. The value is read from the tag on demand and kept until the
 * register is marked dirty, so a tag can queue its registers and flush them together.
 */
public abstract class Register implements Refreshable
{
	/** Whether the register can be written. */
	public enum Access
	{
		REGISTER_READ_ONLY,
		REGISTER_READ_WRITE
	}

	/** How many bytes the register value takes. */
	public enum DataWidth
	{
		REGISTER_DATA_ON_8_BITS,
		REGISTER_DATA_ON_16_BITS,
		REGISTER_DATA_ON_24_BITS,
		REGISTER_DATA_ON_32_BITS
	}

	/** An object attached to a register by its tag. */
	public interface Listener
	{
	}

	/** A named group of bits of the register value. */
	public static class Field
	{
		protected final String name;
		protected final String description;
		protected final int mask;
		private Register register;

		public Field(String name, String description, int mask)
		{
			this.name = name;
			this.description = description;
			this.mask = mask;
		}

		/**
		 * The bits under the mask, shifted down to bit 0. The register is read from the tag when
		 * it is dirty; mask 0xff0000 of value 0x123456 gives 0x12.
		 */
		public int getValue() throws ReaderException
		{
			int v = register.dirty ? register.readValue() : register.value;
			return (v & mask) >>> Integer.numberOfTrailingZeros(mask);
		}
	}

	protected int address;
	protected int selector;
	protected String name;
	protected String description;
	protected Access access;
	protected DataWidth width;
	/** True when the register is reached by bank (address) and address (selector). */
	protected boolean extended;
	protected int value;
	protected boolean dirty = true;
	protected List<Field> fields = new ArrayList<Field>();
	protected List<Listener> listeners = new ArrayList<Listener>();

	public Register(int address, int selector, String name, String description, Access access, DataWidth width)
	{
		this(address, name, description, access, width);
		this.selector = selector;
		this.extended = true;
	}

	public Register(int address, String name, String description, Access access, DataWidth width)
	{
		this.address = address;
		this.name = name;
		this.description = description;
		this.access = access;
		this.width = width;
	}

	/** Reads the value from the tag, stores it in value and clears dirty. */
	protected abstract int readValue() throws ReaderException;

	@Override
	public void markDirty()
	{
		dirty = true;
	}

	/** Replaces the field list. */
	public void setFields(List<Field> list)
	{
		fields = new ArrayList<Field>(list);
		for (Field f : fields)
		{
			f.register = this;
		}
	}

	/** The field of that name, or null. */
	public Field getField(String fieldName)
	{
		for (Field f : fields)
		{
			if (f.name.equals(fieldName))
			{
				return f;
			}
		}
		return null;
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}
}
