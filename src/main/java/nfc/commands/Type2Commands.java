package nfc.commands;

import nfc.core.ByteUtils;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Basic usages of ISO 14443A Ultralight compatible tags.
 *
 */
public class Type2Commands {

    /**
     * transceiver used to make card interaction
     */
    private CardTransceiver transceiver;
    /**
     * Represents size of one memory block in bytes
     */
    protected int pageSize;

    /**
     * Max number of memory block which can be read in one single command
     */
    protected int readPages;
    /**
     * Max number of memory pages which must be are written in one single command
     */
    protected int writePages;

    /**
     * Pages which contain OTP memory. These pages can be written only one time
     */
    private List<Integer> otpPages = new ArrayList<>();

    /**
     * Sector the tag has selected: 0 after activation, then the last one selected
     */
    private byte sector;

    /**
     * Basic usages of ISO 14443A Ultralight compatible tags constructor for initialize parameters
     *
     * @param transceiver transceiver used to make card interaction
     */
    public Type2Commands(CardTransceiver transceiver) {
        this(transceiver, 4, 4, 1);
    }

    /**
     * Basic usages of ISO 14443A Ultralight compatible tags constructor for initialize parameters
     *
     * @param transceiver transceiver used to make card interaction
     * @param pageSize    Represents size of one memory block in bytes
     * @param readPages   Max number of memory pages which can be read in one single command
     * @param writePages  Max number of memory pages which must be are written in one single command
     */
    public Type2Commands(CardTransceiver transceiver, int pageSize, int readPages, int writePages) {
        this.transceiver = transceiver;
        this.pageSize = pageSize;
        this.readPages = readPages;
        this.writePages = writePages;
    }

    /**
     * Check response from card. If response is different from ACK (0x0A) (reported as one byte 0x00/0x01/0x04/0x05)
     * throw an exception, according to error.
     *
     * @param response response coming from card
     * @throws ReaderException if response is not an ACK
     */
    protected void checkAck(byte[] response) throws ReaderException {

        if (response == null) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

        if (response.length == 1) {
            if (response[0] != 0x0A) {
                throwNack(response);
            }
        }
    }

    /**
     * Check ack type and throw corresponding error
     *
     * @param response response from card
     * @throws ReaderException if a NACK signal occurs
     */
    protected void throwNack(byte[] response) throws ReaderException {
        switch (response[0]) {
            case 0x00:
            case 0x01:
            case 0x04:
            case 0x05:
                throw new ReaderException(ReaderException.ErrorCode.NFC_TYPE2_NACK, response);
            default:
                throw new ReaderException(ReaderException.ErrorCode.NFC_TYPE2_WRONG_ACK_NACK, response);
        }
    }

    /**
     * Return Page Size
     *
     * @return page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Read one block from Type2 card
     *
     * @param blockNumber block number 0-255
     * @return block content
     * @throws ReaderException throw generic exceptions
     */
    public byte[] readBlock(byte blockNumber) throws ReaderException { // read 16 bytes (4 blocks x 4 bytes)

        final byte[] cmd = new byte[]{(byte) 0x30, blockNumber};

        try {
            return transceive("type2_read", cmd);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }


    /**
     * Read page from Type2 card
     *
     * @param startingPage starting page
     * @param numOfPages   number of pages to be read
     * @return byte array containing the page content
     * @throws ReaderException throw generic exceptions
     */
    public byte[] readPages(int startingPage, int numOfPages) throws ReaderException {

        int ntagBlocks = readPages;
        final int n = pageSize;

        // buffer initialized with some default value
        byte[] buffer = new byte[numOfPages * n];
        Arrays.fill(buffer, (byte) 0xFF);
        int pos = 0;

        while (pos < numOfPages) {
            // if the last piece is smaller than maximum supported size, adapt
            if (numOfPages - pos < readPages) {
                ntagBlocks = numOfPages - pos;
            }

            final int bn = startingPage + pos;
            final byte cmdBy = (byte) (bn % 256); // This is actually the byte to be sent to the smaller card
            final byte cmdBn = (byte) (bn / 256);

            // The tag starts in sector 0 and stays in the last sector selected,
            // so a sector select is sent whenever the sector changes.
            if (cmdBn != sector) {
                selectSector(cmdBn);
            }
            // read data
            final byte[] response = readBlock(cmdBy);

            if (response == null) { // if reply is null, error must occur
                throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
            }

            if (response.length != readPages * n) {
                throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
            }

            System.arraycopy(response, 0, buffer, pos * n, ntagBlocks * n);
            pos += ntagBlocks;
        }

        if (pos == 0) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

        return buffer;
    }

    /**
     * Read bytes from ultralight
     *
     * @param offset start byte
     * @param count  number of bytes
     * @return a generic byte buffer of count length (if there is enough space)
     * @throws ReaderException Throw generic exceptions
     */
    public byte[] readBytes(int offset, int count) throws ReaderException {

        final int bytesPerPage = pageSize;

        if (offset < 0 || count <= 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        final int startBlock = offset / bytesPerPage;
        final int startByte = offset % bytesPerPage;

        final int nblocks = ((offset + count - 1) / bytesPerPage) - startBlock + 1;

        final int dataSize = nblocks * bytesPerPage;

        // buffer initialized with some default value
        byte[] buffer = new byte[dataSize];
        Arrays.fill(buffer, (byte) 0xFF);

        // Read all block requested in a single shot
        final byte[] tmpBuffer = readPages(startBlock, nblocks);

        if (tmpBuffer == null) { // if reply is null, error must occur
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

        if (tmpBuffer.length != dataSize) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, tmpBuffer);
        }

        byte[] finalBuffer = new byte[count];
        System.arraycopy(tmpBuffer, startByte, finalBuffer, 0, count);
        return finalBuffer;
    }

    /**
     * Send two commands to select a sector in Type2 cards
     *
     * @param sn sector number
     * @return information about sector select
     * @throws ReaderException Throw generic exceptions
     */
    public byte[] selectSector(byte sn) throws ReaderException {
        sendSectorSelectPacket1();
        byte[] response = sendSectorSelectPacket2(sn);
        sector = sn;
        return response;
    }

    /**
     * Send first command to select a sector in Type2 cards
     *
     * @return information about sector select
     * @throws ReaderException Throw generic exceptions
     */
    public byte[] sendSectorSelectPacket1() throws ReaderException {
        final byte[] cmd1 = new byte[]{(byte) 0xC2, (byte) 0xFF};
        try {
            return transceive("type2_sectorSelectCmdPacket1", cmd1);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }

    /**
     * Send second command to select a sector in Type2 cards
     *
     * @return information about sector select,null in case of card does not respond correctly.
     * @throws ReaderException Throw generic exceptions
     */
    public byte[] sendSectorSelectPacket2(byte sn) throws ReaderException {

        // Command packet 2 - first byte is sector number, three 00 bytes must follow
        final byte[] cmdPacket2 = new byte[4];
        cmdPacket2[0] = sn;
        try {
            return transceive("type2_sectorSelectCmdPacket2", cmdPacket2);
        } catch (ReaderException ex) {
            if ((ex.getErrorCode() != ReaderException.ErrorCode.RFREADER_NO_RESPONSE)
                    && (ex.getErrorCode() != ReaderException.ErrorCode.TAG_NOT_IN_THE_FIELD)) {
                ex.printStackTrace();
                throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
            }

            return null;
        }
    }

    /**
     * Set list with all pages containing OTP memory.
     *
     * @param otpPages List containing the OTP pages.
     */
    public void setOtpPages(List<Integer> otpPages) {
        this.otpPages = otpPages;
    }


    /**
     * Wrap transceive call to Type2 commands
     *
     * @param cmdName name of command - used for logging
     * @param cmd     command data
     * @return card response
     * @throws ReaderException on tag leaved, etc...
     */
    public byte[] transceive(String cmdName, byte[] cmd)
            throws ReaderException {
        byte[] response = transceiver.transceive(FrameTypes.ISO14443A_STANDARD_FRAME, cmdName,
                cmd);
        if (transceiver.getTagMode() != CardTransceiver.TagMode.ISO14443A_TRANSPARENT)
            checkAck(response);
        return response;
    }


    /**
     * Write a page from Type2 card
     *
     * @param pageNumber  page number to be written, range 0-255
     * @param buffer      bytes to be written
     * @param allowOTPsfc if true, it allows for writing also OTP areas, if false it does not allow
     * @throws ReaderException Throw generic exceptions
     */
    public byte[] writePage(byte pageNumber, byte[] buffer, boolean allowOTPsfc) throws ReaderException {

        if (buffer.length != (writePages * pageSize)) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        if (!allowOTPsfc) {
            if (otpPages != null) {
                if (otpPages.contains(pageNumber & 0xFF)) {
                    throw new ReaderException(ReaderException.ErrorCode.OTP_MEMORY);
                }
            }
        }


        byte[] cmd = new byte[buffer.length + 1 + 1];
        cmd[0] = (byte) 0xA2;
        cmd[1] = pageNumber;
        System.arraycopy(buffer, 0, cmd, 2, buffer.length);

        try {
            return transceive("type2_write", cmd);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }


    /**
     * Write pages to Type2 cards
     *
     * @param startingPage starting page
     * @param buffer       bytes to be written
     * @throws ReaderException throws generic exceptions
     */
    public void writePages(int startingPage, byte[] buffer, boolean allowOTPsfc) throws ReaderException {


        int numOfPages;

        int pages = (writePages * pageSize);
        int totalBytes = buffer.length;
        // number of write commands needed to cover the buffer
        numOfPages = ByteUtils.divideRoundUp(totalBytes, pages);

        int pos = 0;

        // Pad the data to a buffer whose size is a multiple of one write command
        byte[] tmpBuffer = new byte[pages * numOfPages];
        java.util.Arrays.fill(tmpBuffer, (byte) 0xFF);
        System.arraycopy(buffer, 0, tmpBuffer, 0, buffer.length);
        while (pos < numOfPages) {

            final int bn = startingPage + pos;

            // Send to the tag only the bytes of one write command
            final byte[] tmp = new byte[pages * 1];
            System.arraycopy(tmpBuffer, pos * pages, tmp, 0, tmp.length);

            final byte cmdBy = (byte) (bn % 256); // This is actually the byte to be sent to the smaller card
            final byte cmdBn = (byte) (bn / 256);

            // The tag starts in sector 0 and stays in the last sector selected,
            // so a sector select is sent whenever the sector changes.
            if (cmdBn != sector) {
                selectSector(cmdBn);
            }

            // write one chunk of data to the tag
            writePage(cmdBy, tmp, allowOTPsfc);

            pos += 1;
        }
    }


    /**
     * Write bytes to ultralight
     *
     * @param offset       start byte, it is not required to be multiple of 4
     * @param buffer       byte buffer to write
     * @param allowOTPsfc  if true, it allows for writing also OTP areas, if false it does not allow
     * @throws ReaderException throws generic exceptions
     */
    public void writeBytes(int offset, byte[] buffer, boolean allowOTPsfc) throws ReaderException {

        final int bytesPerPage = writePages * pageSize;
        final int count = buffer.length;

        if (offset < 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        // Compute how many full pages contains offset and count
        final int startBlock = offset / bytesPerPage;
        final int startByte = offset % bytesPerPage;
        final int endByte = offset + count - 1;
        final int endBlock = endByte / bytesPerPage;
        final int endBlockCount = endByte % bytesPerPage + 1;

        final int nblocks = endBlock - startBlock + 1;

        final int tmpBufferLen = nblocks * bytesPerPage;
        // Create temporary buffer
        // buffer initialized with ones for writing
        byte[] tmpBuffer = new byte[tmpBufferLen];
        java.util.Arrays.fill(tmpBuffer, (byte) 0xFF);

        byte[] readBuffer;

        if (startByte != 0) {
            // Only first block has to be preserved
            readBuffer = readPages(startBlock, 1);
            System.arraycopy(readBuffer, 0, tmpBuffer, 0, bytesPerPage);
        }

        if (endBlockCount != bytesPerPage) {
            // Only last block has to be preserved
            readBuffer = readPages(endBlock, 1);
            System.arraycopy(readBuffer, 0, tmpBuffer, tmpBuffer.length - bytesPerPage, bytesPerPage);
        }

        // Modify in memory data only when all data is available
        System.arraycopy(buffer, 0, tmpBuffer, startByte, buffer.length);

        // Write all changed block in a single shot
        writePages(startBlock, tmpBuffer, allowOTPsfc);
    }


}
