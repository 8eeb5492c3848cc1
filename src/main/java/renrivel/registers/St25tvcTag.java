/*
 * Drives an ST25TVC-type Type 5 tag. On construction it opens ISO 15693 sessions, builds one
 * object per configuration register, indexes them by address and queues them after the capability
 * container. Area layout comes from the area-1 end value in the area-security register, clamped to
 * the last block, so area 1 either spans the whole memory or is followed by area 2. Area passwords
 * are written after masking them with a two-byte random number read from the tag. Tamper registers
 * are indexed only when a probe read of the tamper status succeeds.
 */
package renrivel.registers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.TreeMap;
import nfc.core.CardTransceiver;
import nfc.core.NfcTag;
import nfc.core.Register;
import nfc.core.ReaderException;
import nfc.core.ReaderException.ErrorCode;
import nfc.core.StatusChecker;
import nfc.commands.Iso15693Device;
import nfc.commands.Iso15693MultiBlockIo;
import nfc.type5.AreaTag;
import nfc.type5.ExtendedCapabilityReader;

public class St25tvcTag extends AreaTag
{

	private TamperConfigRegister tamperConfig;
	private TamperControlRegister tamperControl;
	private TamperShortMsgRegister tamperShortMsg;
	private TamperDetectRegister tamperDetectRegister;
	private TamperUnsealMsgRegister tamperUnsealMsg;
	private TamperSealMsgRegister tamperSealMsg;
	private TamperStatusRegister tamperStatus;
	
	private DataProtectionRegister dataProtection;
	private LockRegister lockRegister;
	private PasswordRegister passwordRegister;
	private AccessRegister accessRegisterA;
	private AccessRegister accessRegisterB;
	
	private MemoryConfigRegister memoryConfig;
	private EnergyConfigRegister energyConfig;
	
	private OriginalityRegister originalityRegister;
	
	private SystemInfoRegister systemInfo;
	private DeviceInfoRegister deviceInfo;
	
	/**
	 * Two bytes from the latest readRandomNumber call made by encodeWithPassword; replaced on
	 * every password write.
	 */
	private byte[] lastResponse;
	private GeneralConfigRegister generalConfig;
	private AreaSecurityRegister areaSecurity;
	private ConfigRegister configRegister;
	private UniqueTapCodeEnabledRegister uniqueTapCodeEnabled;
	private UniqueTapCodeValueRegister uniqueTapCodeValue;
	/**
	 * Set by detectTamperSupport. Both flags stay false when the probe fails with any error other
	 * than a missing block.
	 */
	private boolean tamperDetectSupported = false;
	private boolean statusReadable = false;
	
	protected List<Object> listeners = new ArrayList<Object>();
	
	protected Iso15693Device session;
	
	protected Iso15693MultiBlockIo rfSession;
	
	/**
	 * Keyed by register address. It is only created when the constructor runs with refreshValues
	 * true, so it stays null otherwise.
	 */
	private TreeMap< Integer, Register > registersByAddress;
	
	public St25tvcTag(CardTransceiver transceiver, byte[] uid) throws ReaderException
	{
		// Always takes the path that builds the registers and loads the areas.
		this(transceiver, uid, true);
	}
	
	public St25tvcTag(CardTransceiver transceiver, byte[] uid, boolean refreshValues) throws ReaderException
	{
		super(transceiver, uid);
		name = "ST25TVC";
		type = NfcTag.ST25TVC;
		session = new Iso15693Device(transceiver, uid);
		rfSession = new Iso15693MultiBlockIo( transceiver, uid, 4 );
		capabilityContainer = new ExtendedCapabilityReader(reader);
		// The capability container is queued before initRegisters runs, so it comes ahead of every
		// register in the queue.
		queue.add(capabilityContainer);
		if (refreshValues)
		{
			// The map has to exist before initRegisters fills it. refreshAreas and setPacketSize
			// run only after the registers have been created.
			registersByAddress = new TreeMap<>();
			initRegisters(reader);
			refreshAreas();
			setPacketSize(getBlockCount());
		}
	}

	private void initRegisters(Iso15693Device reader)
	{
		generalConfig = GeneralConfigRegister.create(reader);
		generalConfig.addListener( new TagEventForwarder(this) );
		areaSecurity = AreaSecurityRegister.create(reader);
		areaSecurity.addListener( new TagEventForwarder(this) );
		configRegister = ConfigRegister.create(reader);
		configRegister.addListener( new TagEventForwarder(this) );
		uniqueTapCodeEnabled = UniqueTapCodeEnabledRegister.create(reader);
		uniqueTapCodeEnabled.addListener( new TagEventForwarder(this) );
		originalityRegister = OriginalityRegister.create(reader);
		originalityRegister.addListener( new TagEventForwarder(this) );
		dataProtection = DataProtectionRegister.create(reader);
		dataProtection.addListener( new TagEventForwarder(this) );
		lockRegister = LockRegister.create(reader);
		lockRegister.addListener( new TagEventForwarder(this) );
		passwordRegister = PasswordRegister.create(reader);
		passwordRegister.addListener( new TagEventForwarder(this) );
		accessRegisterA = AccessRegister.create(reader, 4);
		accessRegisterA.addListener( new TagEventForwarder(this) );
		accessRegisterB = AccessRegister.create(reader, 3);
		accessRegisterB.addListener( new TagEventForwarder(this) );
		memoryConfig = MemoryConfigRegister.create(reader);
		memoryConfig.addListener( new TagEventForwarder(this) );
		deviceInfo = DeviceInfoRegister.create(reader);
		deviceInfo.addListener( new TagEventForwarder(this) );
		uniqueTapCodeValue = UniqueTapCodeValueRegister.create(reader);
		// These three, like tamperStatus below, get no TagEventForwarder.
		systemInfo = SystemInfoRegister.create(reader);
		energyConfig = EnergyConfigRegister.create(reader);
		tamperConfig = TamperConfigRegister.create(reader);
		tamperConfig.addListener( new TagEventForwarder(this) );
		tamperControl = TamperControlRegister.create(reader);
		tamperControl.addListener( new TagEventForwarder(this) );
		tamperShortMsg = TamperShortMsgRegister.create(reader);
		tamperShortMsg.addListener( new TagEventForwarder(this) );
		tamperDetectRegister = TamperDetectRegister.create(reader);
		tamperDetectRegister.addListener( new TagEventForwarder(this) );
		tamperUnsealMsg = TamperUnsealMsgRegister.create(reader);
		tamperUnsealMsg.addListener( new TagEventForwarder(this) );
		tamperSealMsg = TamperSealMsgRegister.create(reader);
		tamperSealMsg.addListener( new TagEventForwarder(this) );
		tamperStatus = TamperStatusRegister.create(reader);
		// Must follow the creation of tamperStatus. The probe reads through it, and a null
		// register would throw NullPointerException, which detectTamperSupport does not catch.
		detectTamperSupport();
		// index the registers by address; tamper registers only when supported
		registersByAddress.put( 0x00, generalConfig );
		registersByAddress.put( 0x01, areaSecurity );
		registersByAddress.put( 0x100, configRegister );
		registersByAddress.put( 0x200, uniqueTapCodeEnabled );
		registersByAddress.put( 0x201, uniqueTapCodeValue );
		registersByAddress.put( 0x400, dataProtection );
		registersByAddress.put( 0x401, lockRegister );
		registersByAddress.put( 0x402, passwordRegister );
		registersByAddress.put( 0x404, accessRegisterA );
		registersByAddress.put( 0x403, accessRegisterB );
		registersByAddress.put( 0x500, memoryConfig );
		registersByAddress.put( 0x600, energyConfig );
		registersByAddress.put( 0x800, originalityRegister );
		registersByAddress.put( 0xfe00, systemInfo );
		registersByAddress.put( 0xff00, deviceInfo );
		if (tamperDetectSupported)
		{
			registersByAddress.put( 0x300, tamperConfig );
			registersByAddress.put( 0x305, tamperControl );
			registersByAddress.put( 0x304, tamperShortMsg );
			registersByAddress.put( 0x303, tamperDetectRegister );
			registersByAddress.put( 0x302, tamperUnsealMsg );
			registersByAddress.put( 0x301, tamperSealMsg );
			registersByAddress.put( 0x306, tamperStatus );
		}
		// add every indexed register to the queue
		for (Map.Entry<Integer, Register> e : registersByAddress.entrySet())
		{
			queue.add( e.getValue() );
		}
	}

	/**
	 * Range checked for password area indexes in writeAreaPassword: 0 to 3 inclusive. It is
	 * separate from isValidArea, which the area-layout methods use.
	 */
	private boolean isValidAreaIndex(int areaIndex)
	{
		return areaIndex>=0 && areaIndex<=3;
	}

	/**
	 * Returns PWD[i] ^ mask[i] for each byte. The first loop adds R[i] and mask[n-i-1], and the
	 * second XORs both out again and adds mask[i]. For example, PWD {0x10,0x20,0x30,0x40} with
	 * mask {0xA1,0xB2,0xA1,0xB2} gives {0xB1,0x92,0x91,0xF2}. mask must be at least PWD.length
	 * long.
	 */
	private byte[] xorMask(byte[] PWD, byte[] mask) 
	{
		int n = PWD.length;
		byte[] R = randomBytes(n); // Random seed
		byte[] T = new byte[n]; // Target
		for (int i=0 ; i<n ; i++) 
		{ // Compute T[i] = PWD[i] ^ R[i] ^ mask[n-i-1]
			T[i] = (byte)(PWD[i] ^ R[i] ^ mask[n-i-1]); 
		}
		for (int i=n-1 ; i >=0 ; i--) 
		{ // Compute T[i] ^= mask[n-i-1] ^ mask[i] ^ R[i]
			T[i] ^= (byte)(mask[n-i-1] ^ mask[i] ^ R[i] );
		}
		return T;
	}

	/**
	 * Each call fetches a fresh random number from the tag, using the same flags that the password
	 * write then uses, and masks PWD with it. The length check matches the one in maskData, so a
	 * bad password sends no tag command.
	 */
	private byte[] encodeWithPassword(byte[] PWD, byte flags) throws ReaderException
	{
		if (PWD==null)
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		if (PWD.length!=4 && PWD.length!=8)
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		lastResponse = readRandomNumber(flags);
		return maskData(lastResponse, PWD);
	}

	/**
	 *  Obfuscates a data packet of a length=PWD.length with an xor cloud blurring technique.
	 *  The first parameter is usually returned by RENRIVEL Read Block Status.
	 * 
	 * @param STATUS an array of 2 bytes containing STATUS
	 * @param PWD an array of bytes to be obfuscated with XOR
	 * @return the xor-obfuscated data seeded with random bytes
	 * @throws ReaderException BAD_PARAMETER, CMD_FAILED
	 */
	private byte[] maskData(byte STATUS[], byte PWD[]) throws ReaderException
	{
		if (STATUS==null || STATUS.length!=2)
			throw new ReaderException(ErrorCode.CMD_FAILED); 
		if (PWD==null)
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		if (PWD.length!=4 && PWD.length!=8)
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		// The two status bytes repeat across the mask. A 4-byte password gets {S0,S1,S0,S1}, and
		// an 8-byte one gets the same pair four times.
		byte[] mask = new byte[PWD.length];
		for(int i=0 ; i<PWD.length/2 ; i++)
		{ 
			mask[i*2] =  STATUS[0];
			mask[i*2+1] =  STATUS[1]; 
		}
		return xorMask(PWD, mask);
	}

	private byte[] randomBytes(int length) 
	{
		byte[] bytes = new byte[length];
		SecureRandom r = new SecureRandom(); 
		r.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Run once from initRegisters. A successful read of the tamper loop status marks tamper
	 * detection as supported.
	 */
	private void detectTamperSupport()
	{
		try
		{
			readTamperStatus();
			tamperDetectSupported = true;
			statusReadable = true; 
		}
		catch (ReaderException e)
		{
			/* If the tamper status block is not available, this chip does not support Tamper detection. */
			switch(e.getErrorCode())
			{
			case ISO15693_BLOCK_NOT_AVAILABLE: 
				tamperDetectSupported = false;
				statusReadable = true; /* We could read the block, knowing it doesn't exist... */
				break;
			// Other error codes are only printed. Both flags stay false, so the tamper registers
			// are left out of the address index, just as on a chip without the block.
			default:
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Caps the raw area-1 end at the last block index. With 64 blocks and a raw value of 0xFF, it
	 * logs and returns 63, which makes isArea1Last true.
	 */
	public int getArea1EndClamped() throws ReaderException
	{
		int area1EndValue = getRawArea1End();
		int max = getBlockCount()-1;
		if (area1EndValue > max)
		{
			StatusChecker.log("area1EndValue clamped to " + String.format(": 0x%x", max));
			area1EndValue=max;
		}
		return area1EndValue;
	}
	
	public byte[] readRandomNumber(byte flags) throws ReaderException
	{
		// The response must be exactly 3 bytes. The first byte is dropped and bytes 1 and 2 are
		// returned, which is the 2-byte form maskData requires; any other length throws CMD_FAILED
		// with the response attached.
		byte[] response = reader.getRandomNumber(flags, getTransceiver());
		if (response.length!=3)
			throw new ReaderException(ErrorCode.CMD_FAILED, response);
		return  new byte[]{ response[1] , response[2] };
	}	
	
	public byte readTamperStatus() throws ReaderException
	{
		// Works only after the refreshing constructor path has created the registers.
		return tamperStatus.readLoopStatus();
	}

	public boolean isArea1Last() throws ReaderException 
	{
		// True when area 1 reaches the last block, including a raw end value that was clamped down
		// to it.
		return getArea1EndClamped() == getBlockCount()-1; 
	}	
	
	/* Writes the masked password of the given area. */
	public void writeAreaPassword(int areaIndex, byte[] password, byte flags) throws ReaderException
	{	
		// The index is checked before the random number is requested, so a bad index sends no
		// command.
		if (!isValidAreaIndex(areaIndex))
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		byte[] encodedPwd = encodeWithPassword(password, flags);
		// The area index goes to the tag as a single byte, with the masked password and the same
		// flags used for the random number.
		reader.writePassword((byte)areaIndex, encodedPwd, flags, getTransceiver());		
	}	
	
	@Override
	public void writeBlock(int blockIndex, byte[] data) throws ReaderException
	{
		// Writes through the multi-block session, using the reader's current flags and this tag's
		// UID.
		rfSession.writeBlock(blockIndex, data, reader.getFlags(), getUid());
	}
	
	@Override
	public int getAreaOfBlock(int byteIndex) throws ReaderException
	{
		// byteIndex is a byte offset, not a block number. With 4-byte blocks and area 1 ending at
		// block 15, offsets 0 to 63 map to area 1 and 64 up to capacity map to area 2; with a
		// single area, every valid offset maps to 1.
		int capacity = getCapacity();
		if (byteIndex<0 || byteIndex>=capacity)
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		if (getAreaCount()==1)
			return 1;
		else if (byteIndex < getAreaBlockCount(2)*getBytesPerBlock())
			return 1;
		else
			return 2;
	}
	
	@Override
	public int getAreaLength(int areaIndex) throws ReaderException
	{	
		if (!isValidArea(areaIndex))
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		// When area 1 covers the whole memory, every valid index gets the full capacity.
		if (isArea1Last())
			return getCapacity();
		if (areaIndex==1)
		{
			// Area 1 holds blocks 0 through the clamped end, at 4 bytes each. For example, an end
			// of 15 gives 16 blocks, which is 64 bytes.
			int blocks = (getArea1EndClamped()+1);
			return blocks*4;
		}
		// Area 2 is whatever remains. With a capacity of 256 and area 1 at 64 bytes, it gets 192.
		return getCapacity() - getAreaLength(1);
	}

	@Override
	public int getAreaStart(int areaIndex) throws ReaderException
	{
		if (!isValidArea(areaIndex))
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		// Area 1 starts at byte 0. Area 2 starts at area 1's block count times the block size, so
		// 16 blocks of 4 bytes gives 64.
		return getAreaBlockCount(areaIndex)*getBytesPerBlock();
	}
	
	@Override
	public int getAreaCount() throws ReaderException
	{
		// There are at most two areas, because the layout is set by the single area-1 end value.
		if (isArea1Last())
			return 1;
		else
			return 2;
	}

	public int getRawArea1End() throws ReaderException 
	{
		// Returns the raw value, not clamped. Callers that need a valid block index use
		// getArea1EndClamped.
		return areaSecurity.readArea1End();
	}
	
	public int getAreaBlockCount(int areaIndex) throws ReaderException
	{
		if (!isValidArea(areaIndex))
			throw new ReaderException(ErrorCode.BAD_PARAMETER);
		// For area 2 this returns area 1's block count, and 0 for any other index. getAreaStart
		// and getAreaOfBlock use it as the first block of area 2.
		return areaIndex == 2 ? getAreaLength(1)/getBytesPerBlock() : 0;
	}

}
