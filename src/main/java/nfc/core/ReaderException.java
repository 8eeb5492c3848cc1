package nfc.core;

/**
 * Failure of a tag operation, with its cause as an error code and optionally the bytes involved.
 */
public class ReaderException extends Exception {

    public enum ErrorCode {
        BAD_PARAMETER,
        CMD_FAILED,
        INVALID_DATA,
        INVALID_ERROR_CODE,
        INVALID_CCFILE,
        FILE_APPLICATION_NOT_SUPPORTED,
        ISO15693_CMD_NOT_SUPPORTED,
        ISO15693_CMD_NOT_RECOGNIZED,
        ISO15693_CMD_OPTION_NOT_SUPPORTED,
        ISO15693_BLOCK_NOT_AVAILABLE,
        ISO15693_BLOCK_ALREADY_LOCKED,
        ISO15693_BLOCK_IS_LOCKED,
        ISO15693_BLOCK_PROGRAMMING_FAILED,
        ISO15693_BLOCK_LOCKING_FAILED,
        ISO15693_BLOCK_PROTECTED,
        NFC_TYPE2_NACK,
        NFC_TYPE2_WRONG_ACK_NACK,
        NOT_IMPLEMENTED,
        NOT_SUPPORTED,
        OTP_MEMORY,
        RFREADER_FAILURE,
        RFREADER_NO_RESPONSE,
        TAG_CMD_CALLED_FROM_UI_THREAD,
        TAG_NOT_IN_THE_FIELD,
        TRANSCEIVE_EVAL_MODE
    }

    private final ErrorCode errorCode;
    private final byte[] data;

    public ReaderException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public ReaderException(ErrorCode errorCode, byte[] data) {
        super(errorCode.name());
        this.errorCode = errorCode;
        this.data = data;
    }

    public ReaderException(Throwable cause) {
        super(cause);
        this.errorCode = ErrorCode.CMD_FAILED;
        this.data = null;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /** The bytes carried with the error (a response, a command or partial data), or null. */
    public byte[] getData() {
        return data;
    }
}
