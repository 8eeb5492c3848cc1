package codec;

/**
 * Plain base of app.compat.CompatReader; it has no members.
 */
public class CodecBase { }
