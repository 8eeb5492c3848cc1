/*
 * Declares an empty reader that inherits everything from codec.CodecBase.
 */
package app.compat;

public class CompatReader extends codec.CodecBase { }
