package app.device;

/**
 * 标签操作结果代码枚举
 */
public enum NfcResultCode {

    /**
     * Only ACTION_SUCCESSFUL reports success; each other constant names a distinct failure cause.
     */
    ACTION_SUCCESSFUL,      // 执行成功

    ACTION_FAILED,          // 执行失败

    TAG_WRITE_PROTECTED,    // 标签写保护

    AREA_PASSWORD_NEEDED,   // 区域需要密码

    TAG_NOT_IN_THE_FIELD    // 没有检测到标签
}
