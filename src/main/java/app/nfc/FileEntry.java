package app.nfc;

import nfc.core.ByteUtils;

/**
 * FileEntry object contains the details like File ID, read and write access and maximum allowed file size
 *
 */
public class FileEntry
{
	private byte fileType;			//file type byte
	private int tlvLength;			//indicate the length of the entry TLV
	private int fileId;				//file identifier
	private byte readAccess;		//read access condition
	private byte writeAccess; 		//write access condition
	private int maxFileSize;		//maximum file size
	
	public FileEntry( byte fileType, int tlvLength)
	{
		this.fileType = fileType;
		this.tlvLength = tlvLength;
	}
	
	/**
	 * Returns null unless the entry is exactly 8 bytes: type, TLV length, id(2), max size(2), read
	 * access and write access.
	 */
	public static FileEntry parse( byte[] entryData)
	{
		if( entryData.length != 8)
			return null;
		
		FileEntry entry = new FileEntry( entryData[0], ByteUtils.toUnsigned( entryData[1]));
		entry.parseFields(entryData);
		
		return entry;
	}

	public int getFileId()
	{
		return fileId;
	}
	
	public int getMaxFileSize()
	{
		return maxFileSize;
	}
	
	/**
	 * Parse the rest fields of the file entry
	 * 
	 */
	public void parseFields( byte[] entryData)
	{ 
		// Two-byte big-endian fields, so bytes 0x12 0x34 give 0x1234.
		fileId = (entryData[2] & 0xff) << 8;
		fileId += entryData[3] & 0xff;

		maxFileSize = (entryData[4] & 0xff) << 8;
		maxFileSize += entryData[5] & 0xff;

		readAccess = entryData[6];
		writeAccess = entryData[7];
	}

}
